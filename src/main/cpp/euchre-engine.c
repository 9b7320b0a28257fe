/*
 * euchre-engine.c: the native rules and AI engine behind EuchreGridView (libeuchre-engine.so).
 * It holds one live game and its move history; undo, review and restore rebuild a position by
 * dealing again from the seed and replaying moves. The AI is a Monte-Carlo search that works on
 * a private copy of the game, sampling the cards its seat cannot see.
 */
#include <jni.h>
#include <string.h>
#include <pthread.h>

enum
{
	EStageNone = 0, EStageStartOfMatch, EStageTrumpAccept, EStageTrumpChoose, EStageDiscard,
	EStageTrickPlay, EStageResolveTrickScore, EStageResolveHandScore, EStageRoundOver, EStageAbandoned
};
enum
{
	EMoveInvalid = 0, EMoveDeal, EMoveTrumpAccept, EMoveTrumpChoose, EMoveDiscard, EMoveTrickPlay,
	EMoveResolveTrick, EMoveResolveHand
};
enum
{
	EGameContinues = 0, EMatch02Win = 2, EMatch13Win = 3
};

#define K_NoSuit_Raw 80
#define K_NoTrump 4			// trump index while no trump is set
#define K_Jack 11
#define K_Ace 14
#define K_Cards 24			// card index = suit * 6 + rank - 9; card value = suit * 16 + rank
#define K_AllCards 0xFFFFFFu
#define K_AceMask 0x820820u	// the four aces: indices 5, 11, 17, 23
#define K_MaxHistory 4000	// the view's save buffer holds 4000 moves
#define K_MaxMoves 8
#define K_Stats 128
#define K_SamplesPerLevel 8	// sampled deals per legal move for each AI level
#define K_SliceSamples 4	// sampled deals per eng_generateAIMove_Continue call
#define K_OrderPoints 240	// hand estimate (hundredths of a trick) to call trump in playouts
#define K_AlonePoints 400

#define ENG_FN(type, name) JNIEXPORT type JNICALL Java_uk_co_zalnovik_euchre_EuchreGridView_eng_1##name
#define ENG_ARGS JNIEnv *env __attribute__((unused)), jobject thiz __attribute__((unused))

#define BIT(i) (1u << (i))
#define CARD_SUIT(i) ((i) / 6)
#define CARD_RANK(i) ((i) % 6 + 9)
#define CARD_VALUE(i) (CARD_SUIT(i) * 16 + CARD_RANK(i))
#define CARD_INDEX(suit, rank) ((suit) * 6 + (rank) - 9)
#define PARTNER(s) (((s) + 2) & 3)

typedef struct
{
	signed char m_type, m_card, m_bid, m_seat;
} TMove;

/*
 * A whole game position. Cards are indices 0..23 (hands are bit masks); trump is a suit index
 * 0..3 or K_NoTrump. m_turned is the card turned up by the deal for the whole hand, m_faceUp the
 * same card while it still lies face up (-1 once taken or turned down).
 */
typedef struct
{
	int m_stage, m_dealer, m_current, m_trump, m_caller, m_loner;
	int m_faceUp, m_turned, m_taker, m_discard;
	int m_table[4], m_tableCount, m_ledSuit, m_topSeat, m_lastWinner, m_trickCount;
	int m_tricks[4], m_passed[4], m_voids[4], m_score[2], m_handsPlayed, m_gameState;
	unsigned int m_hands[4], m_played;
	int m_stick, m_target, m_canadian, m_turnUp;
	unsigned int m_rng;
} TGame;

/*
 * The AI's private state: its copy of the game, what its seat knows about the hidden cards, and
 * the running totals per legal move.
 */
typedef struct
{
	TGame m_root;
	TMove m_moves[K_MaxMoves], m_best;
	int m_count, m_me, m_samplesDone, m_samplesWanted, m_done;
	long m_value[K_MaxMoves];
	unsigned int m_pool, m_forced[4];
	int m_need[4], m_order[4];
	unsigned int m_rng;
} TSearch;

static int m_effSuit[5][K_Cards];		// effective suit by trump (left bower joins trump)
static int m_power[5][K_Cards];			// trick strength by trump: trumps 109..120, others rank
static unsigned int m_suitMask[5][4];	// cards of each effective suit by trump
static int m_tablesReady = 0;

static TGame m_game;
static TMove m_history[K_MaxHistory];
static int m_historyPos = 0, m_historyCount = 0, m_historyHigh = 0;
static TMove m_legal[K_MaxMoves];
static int m_legalCount = 0;
static int m_seed, m_startDealer, m_stickSetting, m_targetSetting, m_canadianSetting, m_turnUpSetting;
static int m_engineStats[K_Stats];

static TSearch m_search = { .m_done = 1, .m_best = { -1, -1, -1, -1 } };
static pthread_mutex_t m_gameLock = PTHREAD_MUTEX_INITIALIZER;
static pthread_mutex_t m_searchLock = PTHREAD_MUTEX_INITIALIZER;

static const TMove m_noMove = { -1, -1, -1, -1 };

/* ---------------------------------------------------------------- helpers */

static unsigned int rngNext(unsigned int *state)
{
	unsigned int x = *state;
	x ^= x << 13;
	x ^= x >> 17;
	x ^= x << 5;
	*state = x;
	return x;
}

static int rngBelow(unsigned int *state, int n)
{
	return (int)(rngNext(state) % (unsigned int)n);
}

static unsigned int rngSeed(unsigned int seed)
{
	unsigned int x = seed * 2654435761u + 0x6D2B79F5u;
	return (x != 0) ? x : 1;
}

static int bitCount(unsigned int mask)
{
	return __builtin_popcount(mask);
}

static void initTables(void)
{
	int t, i;
	if (m_tablesReady)
	{
		return;
	}
	memset(m_suitMask, 0, sizeof(m_suitMask));
	for (t = 0; t <= K_NoTrump; t++)
	{
		for (i = 0; i < K_Cards; i++)
		{
			int suit = CARD_SUIT(i);
			int rank = CARD_RANK(i);
			int eff = suit;
			if ((t != K_NoTrump) && (rank == K_Jack) && (suit == (t ^ 1)))
			{
				eff = t;
			}
			m_effSuit[t][i] = eff;
			m_suitMask[t][eff] |= BIT(i);
			if ((t != K_NoTrump) && (eff == t))
			{
				m_power[t][i] = (rank == K_Jack) ? ((suit == t) ? 120 : 119) : 100 + rank;
			}
			else
			{
				m_power[t][i] = rank;
			}
		}
	}
	m_tablesReady = 1;
}

static int cardFromValue(int value)
{
	int suit = value / 16;
	int rank = value % 16;
	if ((value < 0) || (suit > 3) || (rank < 9) || (rank > K_Ace))
	{
		return -1;
	}
	return CARD_INDEX(suit, rank);
}

static int nextSeat(const TGame *g, int seat)
{
	seat = (seat + 1) & 3;
	if ((g->m_loner >= 0) && (seat == PARTNER(g->m_loner)))
	{
		seat = (seat + 1) & 3;
	}
	return seat;
}

/* Strength of a card in the trick on the table; 0 when it neither follows nor trumps. */
static int beatValue(const TGame *g, int card)
{
	int eff = m_effSuit[g->m_trump][card];
	return ((eff == g->m_trump) || (eff == g->m_ledSuit)) ? m_power[g->m_trump][card] : 0;
}

static unsigned int legalCards(const TGame *g)
{
	unsigned int hand = g->m_hands[g->m_current];
	if (g->m_tableCount > 0)
	{
		unsigned int follow = hand & m_suitMask[g->m_trump][g->m_ledSuit];
		if (follow != 0)
		{
			return follow;
		}
	}
	return hand;
}

/* Points of the hand just played: returns the team that scores and sets *points. */
static int handResult(const TGame *g, int *points)
{
	int makers = g->m_caller & 1;
	int won = g->m_tricks[g->m_caller] + g->m_tricks[PARTNER(g->m_caller)];
	if (won == 5)
	{
		*points = (g->m_loner >= 0) ? 4 : 2;
		return makers;
	}
	if (won >= 3)
	{
		*points = 1;
		return makers;
	}
	*points = 2;
	return makers ^ 1;
}

/* ---------------------------------------------------------------- rules */

static void initGame(TGame *g)
{
	int i;
	memset(g, 0, sizeof(*g));
	g->m_stick = m_stickSetting;
	g->m_target = m_targetSetting;
	g->m_canadian = m_canadianSetting;
	g->m_turnUp = m_turnUpSetting;
	g->m_rng = rngSeed((unsigned int)m_seed);
	g->m_stage = EStageStartOfMatch;
	g->m_dealer = m_startDealer & 3;
	g->m_current = g->m_dealer;
	g->m_trump = K_NoTrump;
	g->m_caller = -1;
	g->m_loner = -1;
	g->m_faceUp = -1;
	g->m_turned = -1;
	g->m_taker = -1;
	g->m_discard = -1;
	g->m_topSeat = -1;
	g->m_lastWinner = -1;
	for (i = 0; i < 4; i++)
	{
		g->m_table[i] = -1;
	}
}

static void dealHand(TGame *g)
{
	int deck[K_Cards], i;
	for (i = 0; i < K_Cards; i++)
	{
		deck[i] = i;
	}
	for (i = K_Cards - 1; i > 0; i--)
	{
		int j = rngBelow(&g->m_rng, i + 1);
		int swap = deck[i];
		deck[i] = deck[j];
		deck[j] = swap;
	}
	for (i = 0; i < 4; i++)
	{
		g->m_hands[i] = 0;
		g->m_table[i] = -1;
		g->m_tricks[i] = 0;
		g->m_passed[i] = 0;
		g->m_voids[i] = 0;
	}
	for (i = 0; i < 20; i++)
	{
		g->m_hands[(g->m_dealer + 1 + i / 5) & 3] |= BIT(deck[i]);
	}
	g->m_faceUp = deck[20];
	g->m_turned = deck[20];
	g->m_taker = -1;
	g->m_discard = -1;
	g->m_trump = K_NoTrump;
	g->m_caller = -1;
	g->m_loner = -1;
	g->m_played = 0;
	g->m_tableCount = 0;
	g->m_topSeat = -1;
	g->m_trickCount = 0;
	g->m_stage = EStageTrumpAccept;
	g->m_current = (g->m_dealer + 1) & 3;
}

static void setTrump(TGame *g, int suit, int seat, int bid)
{
	g->m_trump = suit;
	g->m_caller = seat;
	g->m_loner = (bid == 4) ? seat : -1;
}

/* The first lead goes to the dealer's left, skipping the partner of a lone player. */
static void startTrickPlay(TGame *g)
{
	g->m_stage = EStageTrickPlay;
	g->m_tableCount = 0;
	g->m_current = nextSeat(g, g->m_dealer);
}

static void playCard(TGame *g, int seat, int card)
{
	g->m_hands[seat] &= ~BIT(card);
	g->m_played |= BIT(card);
	g->m_table[seat] = card;
	if (g->m_tableCount == 0)
	{
		g->m_ledSuit = m_effSuit[g->m_trump][card];
		g->m_topSeat = seat;
	}
	else
	{
		if (m_effSuit[g->m_trump][card] != g->m_ledSuit)
		{
			g->m_voids[seat] |= 1 << g->m_ledSuit;
		}
		if (beatValue(g, card) > beatValue(g, g->m_table[g->m_topSeat]))
		{
			g->m_topSeat = seat;
		}
	}
	g->m_tableCount++;
	if (g->m_tableCount == ((g->m_loner >= 0) ? 3 : 4))
	{
		g->m_stage = EStageResolveTrickScore;
		g->m_current = g->m_topSeat;
	}
	else
	{
		g->m_current = nextSeat(g, seat);
	}
}

static void applyMove(TGame *g, const TMove *move)
{
	int seat = move->m_seat;
	int i, points, team;
	switch (move->m_type)
	{
	case EMoveDeal:
		dealHand(g);
		break;
	case EMoveTrumpAccept:
		if (move->m_bid == 0)
		{
			g->m_passed[seat] = 1;
			if (seat == g->m_dealer)
			{
				g->m_stage = EStageTrumpChoose;
			}
			g->m_current = (seat + 1) & 3;
		}
		else
		{
			setTrump(g, CARD_SUIT(g->m_turned), seat, move->m_bid);
			g->m_taker = (g->m_turnUp == 1) ? g->m_dealer : seat;
			g->m_hands[g->m_taker] |= BIT(g->m_turned);
			g->m_faceUp = -1;
			g->m_stage = EStageDiscard;
			g->m_current = g->m_taker;
		}
		break;
	case EMoveTrumpChoose:
		if (move->m_bid == 0)
		{
			g->m_passed[seat] = 2;
			if (seat == g->m_dealer)
			{
				g->m_faceUp = -1;
				g->m_stage = EStageAbandoned;
				g->m_dealer = (g->m_dealer + 1) & 3;
				g->m_current = g->m_dealer;
			}
			else
			{
				g->m_current = (seat + 1) & 3;
			}
		}
		else
		{
			setTrump(g, move->m_card / 16, seat, move->m_bid);
			g->m_faceUp = -1;
			startTrickPlay(g);
		}
		break;
	case EMoveDiscard:
		i = cardFromValue(move->m_card);
		g->m_hands[seat] &= ~BIT(i);
		g->m_discard = i;
		startTrickPlay(g);
		break;
	case EMoveTrickPlay:
		playCard(g, seat, cardFromValue(move->m_card));
		break;
	case EMoveResolveTrick:
		g->m_tricks[g->m_topSeat]++;
		g->m_lastWinner = g->m_topSeat;
		for (i = 0; i < 4; i++)
		{
			g->m_table[i] = -1;
		}
		g->m_tableCount = 0;
		g->m_trickCount++;
		g->m_current = g->m_topSeat;
		g->m_topSeat = -1;
		g->m_stage = (g->m_trickCount == 5) ? EStageResolveHandScore : EStageTrickPlay;
		break;
	case EMoveResolveHand:
		team = handResult(g, &points);
		g->m_score[team] += points;
		g->m_handsPlayed++;
		if (g->m_score[team] >= g->m_target)
		{
			g->m_gameState = (team == 0) ? EMatch02Win : EMatch13Win;
		}
		g->m_dealer = (g->m_dealer + 1) & 3;
		g->m_current = g->m_dealer;
		g->m_stage = EStageRoundOver;
		break;
	}
}

static void setMove(TMove *move, int type, int card, int bid, int seat)
{
	move->m_type = (signed char)type;
	move->m_card = (signed char)card;
	move->m_bid = (signed char)bid;
	move->m_seat = (signed char)seat;
}

static void addMove(TMove *moves, int *count, int type, int card, int bid, int seat)
{
	setMove(&moves[(*count)++], type, card, bid, seat);
}

static int generateMoves(const TGame *g, TMove *moves)
{
	int count = 0;
	int seat = g->m_current;
	int suit;
	unsigned int cards;
	switch (g->m_stage)
	{
	case EStageStartOfMatch:
	case EStageRoundOver:
	case EStageAbandoned:
		if (g->m_gameState == EGameContinues)
		{
			addMove(moves, &count, EMoveDeal, 0, 0, seat);
		}
		break;
	case EStageTrumpAccept:
		addMove(moves, &count, EMoveTrumpAccept, 0, 0, seat);
		// Canadian loner: the dealer's partner may not order the dealer up, only go alone.
		if (!(g->m_canadian && (seat == PARTNER(g->m_dealer))))
		{
			addMove(moves, &count, EMoveTrumpAccept, 0, 1, seat);
		}
		addMove(moves, &count, EMoveTrumpAccept, 0, 4, seat);
		break;
	case EStageTrumpChoose:
		if (!(g->m_stick && (seat == g->m_dealer)))
		{
			addMove(moves, &count, EMoveTrumpChoose, 0, 0, seat);
		}
		for (suit = 0; suit < 4; suit++)
		{
			if (suit != CARD_SUIT(g->m_turned))
			{
				addMove(moves, &count, EMoveTrumpChoose, suit * 16, 2, seat);
				addMove(moves, &count, EMoveTrumpChoose, suit * 16, 4, seat);
			}
		}
		break;
	case EStageDiscard:
	case EStageTrickPlay:
		cards = (g->m_stage == EStageDiscard) ? g->m_hands[seat] : legalCards(g);
		while (cards != 0)
		{
			int card = __builtin_ctz(cards);
			cards &= cards - 1;
			addMove(moves, &count, (g->m_stage == EStageDiscard) ? EMoveDiscard : EMoveTrickPlay, CARD_VALUE(card), 0, seat);
		}
		break;
	case EStageResolveTrickScore:
		addMove(moves, &count, EMoveResolveTrick, 0, 0, seat);
		break;
	case EStageResolveHandScore:
		addMove(moves, &count, EMoveResolveHand, 0, 0, seat);
		break;
	}
	return count;
}

/*
 * Finds the legal move matching a caller's move: type, bid and seat always, the card or suit
 * only where it matters (discards, cards played, suits named with a bid).
 */
static int findLegalMove(const TMove *legal, int count, const jint *move)
{
	int i;
	for (i = 0; i < count; i++)
	{
		const TMove *m = &legal[i];
		if ((m->m_type != move[0]) || (m->m_bid != move[2]) || (m->m_seat != move[3]))
		{
			continue;
		}
		if ((m->m_type == EMoveDiscard) || (m->m_type == EMoveTrickPlay) || ((m->m_type == EMoveTrumpChoose) && (m->m_bid != 0)))
		{
			if (m->m_card != move[1])
			{
				continue;
			}
		}
		return i;
	}
	return -1;
}

/* ---------------------------------------------------------------- live game and history */

static void refreshLegalMoves(void)
{
	m_legalCount = generateMoves(&m_game, m_legal);
}

/* Rebuilds the live game at history position n by dealing from the seed and replaying. */
static void rebuildGame(int n)
{
	int i;
	pthread_mutex_lock(&m_gameLock);
	initGame(&m_game);
	for (i = 0; i < n; i++)
	{
		applyMove(&m_game, &m_history[i]);
	}
	m_historyPos = n;
	pthread_mutex_unlock(&m_gameLock);
	refreshLegalMoves();
}

static jboolean playLiveMove(const jint *move)
{
	int index = findLegalMove(m_legal, m_legalCount, move);
	int points, team;
	if ((index < 0) || (m_historyPos >= K_MaxHistory))
	{
		return JNI_FALSE;
	}
	// Stats count a scored hand only the first time its move is played, not on replays.
	if ((m_legal[index].m_type == EMoveResolveHand) && (m_historyPos >= m_historyHigh))
	{
		team = handResult(&m_game, &points);
		m_engineStats[0]++;
		if (team == 0)
		{
			m_engineStats[1]++;
		}
	}
	pthread_mutex_lock(&m_gameLock);
	applyMove(&m_game, &m_legal[index]);
	m_history[m_historyPos++] = m_legal[index];
	pthread_mutex_unlock(&m_gameLock);
	m_historyCount = m_historyPos;
	if (m_historyPos > m_historyHigh)
	{
		m_historyHigh = m_historyPos;
	}
	refreshLegalMoves();
	return JNI_TRUE;
}

/* ---------------------------------------------------------------- playout policy */

/* Rough tricks (in hundredths) a hand should take with the given trump. */
static int handEstimate(unsigned int hand, int trump)
{
	static const int trumpPoints[21] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 35, 40, 0, 50, 60, 75, 0, 0, 0, 0, 90, 100 };
	int estimate = 0, suit;
	unsigned int cards = hand;
	while (cards != 0)
	{
		int card = __builtin_ctz(cards);
		int rank = CARD_RANK(card);
		int eff = m_effSuit[trump][card];
		cards &= cards - 1;
		if (eff == trump)
		{
			estimate += trumpPoints[m_power[trump][card] - 100];
		}
		else if (rank == K_Ace)
		{
			estimate += 65;
		}
		else if (rank == 13)
		{
			estimate += (hand & BIT(CARD_INDEX(CARD_SUIT(card), K_Ace))) ? 30 : 10;
		}
	}
	if (bitCount(hand & m_suitMask[trump][trump]) >= 2)
	{
		for (suit = 0; suit < 4; suit++)
		{
			if ((suit != trump) && !(hand & m_suitMask[trump][suit]))
			{
				estimate += 25;
			}
		}
	}
	return estimate;
}

/* The card to throw from six: the cheapest side card, preferring to leave a short suit empty. */
static int chooseDiscard(unsigned int hand, int trump)
{
	int best = -1, bestScore = 1 << 30;
	unsigned int cards = hand;
	while (cards != 0)
	{
		int card = __builtin_ctz(cards);
		int eff = m_effSuit[trump][card];
		int rank = CARD_RANK(card);
		int score;
		cards &= cards - 1;
		if (eff == trump)
		{
			score = 1000 + m_power[trump][card];
		}
		else
		{
			score = (rank == K_Ace) ? 300 : rank * 10;
			if ((rank != K_Ace) && (bitCount(hand & m_suitMask[trump][eff]) == 1))
			{
				score -= 50;
			}
		}
		if (score < bestScore)
		{
			bestScore = score;
			best = card;
		}
	}
	return best;
}

/* The lowest card of a set by trick strength (side cards below trumps), or the highest. */
static int pickCard(unsigned int cards, int trump, int highest)
{
	int best = -1;
	while (cards != 0)
	{
		int card = __builtin_ctz(cards);
		cards &= cards - 1;
		if ((best < 0) || (highest ? (m_power[trump][card] > m_power[trump][best]) : (m_power[trump][card] < m_power[trump][best])))
		{
			best = card;
		}
	}
	return best;
}

/* A quick card choice from the seat's own hand and the table, used in playouts. */
static int chooseCard(const TGame *g)
{
	int seat = g->m_current;
	int trump = g->m_trump;
	unsigned int legal = legalCards(g);
	unsigned int trumps = legal & m_suitMask[trump][trump];
	unsigned int winners = 0, cards;
	int top;
	if (bitCount(legal) == 1)
	{
		return __builtin_ctz(legal);
	}
	if (g->m_tableCount == 0)
	{
		unsigned int aces = legal & ~trumps & K_AceMask;
		if ((seat == g->m_caller) && (trumps != 0))
		{
			return pickCard(trumps, trump, 1);
		}
		if (aces != 0)
		{
			return __builtin_ctz(aces);
		}
		return pickCard((legal & ~trumps) ? (legal & ~trumps) : legal, trump, 0);
	}
	if (g->m_topSeat == PARTNER(seat))
	{
		return pickCard(legal, trump, 0);
	}
	top = beatValue(g, g->m_table[g->m_topSeat]);
	cards = legal;
	while (cards != 0)
	{
		int card = __builtin_ctz(cards);
		cards &= cards - 1;
		if (beatValue(g, card) > top)
		{
			winners |= BIT(card);
		}
	}
	return pickCard(winners ? winners : legal, trump, 0);
}

/* A quick bid from the seat's own hand and the turned card, used in playouts. */
static void chooseBid(const TGame *g, TMove *move)
{
	int seat = g->m_current;
	unsigned int hand = g->m_hands[seat];
	int turned = g->m_turned;
	int estimate, bid, suit, best = -1, bestEstimate = -1;
	if (g->m_stage == EStageTrumpAccept)
	{
		int trump = CARD_SUIT(turned);
		if ((g->m_turnUp != 1) || (seat == g->m_dealer))
		{
			unsigned int six = hand | BIT(turned);
			estimate = handEstimate(six & ~BIT(chooseDiscard(six, trump)), trump);
		}
		else
		{
			int gift = handEstimate(BIT(turned), trump) / 2;
			estimate = handEstimate(hand, trump) + ((PARTNER(seat) == g->m_dealer) ? gift : -gift);
		}
		bid = (estimate >= K_AlonePoints) ? 4 : ((estimate >= K_OrderPoints) ? 1 : 0);
		if ((bid == 1) && g->m_canadian && (seat == PARTNER(g->m_dealer)))
		{
			bid = 0;
		}
		setMove(move, EMoveTrumpAccept, 0, bid, seat);
		return;
	}
	for (suit = 0; suit < 4; suit++)
	{
		if (suit != CARD_SUIT(turned))
		{
			estimate = handEstimate(hand, suit);
			if (estimate > bestEstimate)
			{
				bestEstimate = estimate;
				best = suit;
			}
		}
	}
	bid = (bestEstimate >= K_AlonePoints) ? 4 : ((bestEstimate >= K_OrderPoints) ? 2 : 0);
	if ((bid == 0) && g->m_stick && (seat == g->m_dealer))
	{
		bid = 2;
	}
	setMove(move, EMoveTrumpChoose, (bid != 0) ? best * 16 : 0, bid, seat);
}

/* Plays the hand out with the quick policy; returns the value for the given seat's team. */
static long playOut(TGame *g, int me)
{
	TMove move;
	int points, team;
	while ((g->m_stage != EStageResolveHandScore) && (g->m_stage != EStageAbandoned))
	{
		switch (g->m_stage)
		{
		case EStageTrumpAccept:
		case EStageTrumpChoose:
			chooseBid(g, &move);
			break;
		case EStageDiscard:
			setMove(&move, EMoveDiscard, CARD_VALUE(chooseDiscard(g->m_hands[g->m_current], g->m_trump)), 0, g->m_current);
			break;
		case EStageTrickPlay:
			setMove(&move, EMoveTrickPlay, CARD_VALUE(chooseCard(g)), 0, g->m_current);
			break;
		case EStageResolveTrickScore:
			setMove(&move, EMoveResolveTrick, 0, 0, g->m_current);
			break;
		default:
			return 0;
		}
		applyMove(g, &move);
	}
	if (g->m_stage == EStageAbandoned)
	{
		return 0;
	}
	team = handResult(g, &points);
	return ((team == (me & 1)) ? points : -points) * 16 + g->m_tricks[me] + g->m_tricks[PARTNER(me)];
}

/* ---------------------------------------------------------------- Monte-Carlo search */

/*
 * Sets up what the searching seat knows: its hand, every card played, the turned card (on the
 * table, turned down, or held by the seat that took it unless that seat showed it void in its
 * suit), and its own discard. The rest is the pool dealt out afresh for each sample.
 */
static void prepareKnowledge(TSearch *a)
{
	const TGame *g = &a->m_root;
	unsigned int known = g->m_hands[a->m_me] | g->m_played;
	int seat, i, j;
	for (seat = 0; seat < 4; seat++)
	{
		a->m_forced[seat] = 0;
	}
	if (g->m_turned >= 0)
	{
		if (g->m_taker < 0)
		{
			known |= BIT(g->m_turned);
		}
		else if (g->m_taker == a->m_me)
		{
			if (g->m_discard >= 0)
			{
				known |= BIT(g->m_discard);
			}
		}
		else if (!(known & BIT(g->m_turned)) && !(g->m_voids[g->m_taker] & (1 << m_effSuit[g->m_trump][g->m_turned])))
		{
			a->m_forced[g->m_taker] = BIT(g->m_turned);
		}
	}
	a->m_pool = K_AllCards & ~known;
	for (seat = 0; seat < 4; seat++)
	{
		a->m_pool &= ~a->m_forced[seat];
		a->m_need[seat] = (seat == a->m_me) ? 0 : bitCount(g->m_hands[seat]) - bitCount(a->m_forced[seat]);
		a->m_order[seat] = seat;
	}
	// Seats with more shown voids are dealt first, as they have fewer cards to choose from.
	for (i = 1; i < 4; i++)
	{
		for (j = i; (j > 0) && (bitCount(g->m_voids[a->m_order[j]]) > bitCount(g->m_voids[a->m_order[j - 1]])); j--)
		{
			int swap = a->m_order[j];
			a->m_order[j] = a->m_order[j - 1];
			a->m_order[j - 1] = swap;
		}
	}
}

/* One deal of the unseen cards consistent with the seat's knowledge (voids relaxed if stuck). */
static void sampleWorld(TSearch *a, TGame *world)
{
	int cards[K_Cards], count = 0, tries, i, k;
	unsigned int pool = a->m_pool;
	*world = a->m_root;
	while (pool != 0)
	{
		cards[count++] = __builtin_ctz(pool);
		pool &= pool - 1;
	}
	for (tries = 0; ; tries++)
	{
		unsigned int used = 0;
		int ok = 1;
		for (i = count - 1; i > 0; i--)
		{
			int j = rngBelow(&a->m_rng, i + 1);
			int swap = cards[i];
			cards[i] = cards[j];
			cards[j] = swap;
		}
		for (i = 0; (i < 4) && ok; i++)
		{
			int seat = a->m_order[i];
			int need = a->m_need[seat];
			unsigned int hand = a->m_forced[seat];
			if (seat == a->m_me)
			{
				continue;
			}
			for (k = 0; (k < count) && (need > 0); k++)
			{
				int card = cards[k];
				if ((used & BIT(card)) || ((tries < 20) && (world->m_voids[seat] & (1 << m_effSuit[world->m_trump][card]))))
				{
					continue;
				}
				hand |= BIT(card);
				used |= BIT(card);
				need--;
			}
			ok = (need == 0);
			world->m_hands[seat] = hand;
		}
		if (ok)
		{
			return;
		}
	}
}

static void startSearch(int level)
{
	TSearch *a = &m_search;
	int i;
	pthread_mutex_lock(&m_gameLock);
	a->m_root = m_game;
	pthread_mutex_unlock(&m_gameLock);
	a->m_me = a->m_root.m_current;
	a->m_count = generateMoves(&a->m_root, a->m_moves);
	a->m_best = (a->m_count > 0) ? a->m_moves[0] : m_noMove;
	a->m_done = (a->m_count <= 1);
	a->m_samplesDone = 0;
	a->m_samplesWanted = ((level > 0) ? level : 1) * K_SamplesPerLevel;
	for (i = 0; i < K_MaxMoves; i++)
	{
		a->m_value[i] = 0;
	}
	if (!a->m_done)
	{
		a->m_rng = rngSeed(a->m_root.m_rng ^ (a->m_root.m_hands[a->m_me] * 40503u) ^ (a->m_root.m_played * 69069u) ^ (unsigned int)(a->m_root.m_stage * 977 + a->m_me));
		prepareKnowledge(a);
	}
}

static int continueSearch(void)
{
	TSearch *a = &m_search;
	TGame world, trial;
	int slice, i, best;
	if (a->m_done)
	{
		return 1;
	}
	for (slice = 0; (slice < K_SliceSamples) && (a->m_samplesDone < a->m_samplesWanted); slice++)
	{
		sampleWorld(a, &world);
		for (i = 0; i < a->m_count; i++)
		{
			trial = world;
			applyMove(&trial, &a->m_moves[i]);
			a->m_value[i] += playOut(&trial, a->m_me);
		}
		a->m_samplesDone++;
	}
	if (a->m_samplesDone >= a->m_samplesWanted)
	{
		best = 0;
		for (i = 1; i < a->m_count; i++)
		{
			if (a->m_value[i] > a->m_value[best])
			{
				best = i;
			}
		}
		a->m_best = a->m_moves[best];
		a->m_done = 1;
	}
	return a->m_done;
}

/* ---------------------------------------------------------------- JNI */

static jintArray makeIntArray(JNIEnv *env, const jint *data, int count)
{
	jintArray result = (*env)->NewIntArray(env, count);
	if (result != NULL)
	{
		(*env)->SetIntArrayRegion(env, result, 0, count, data);
	}
	return result;
}

static jintArray makeMoveArray(JNIEnv *env, const TMove *move)
{
	jint data[4];
	data[0] = move->m_type;
	data[1] = move->m_card;
	data[2] = move->m_bid;
	data[3] = move->m_seat;
	return makeIntArray(env, data, 4);
}

/* Reads a move from Java; false when the array is missing or too short. */
static int readMove(JNIEnv *env, jintArray array, jint *move)
{
	if ((array == NULL) || ((*env)->GetArrayLength(env, array) < 4))
	{
		return 0;
	}
	(*env)->GetIntArrayRegion(env, array, 0, 4, move);
	return 1;
}

ENG_FN(jboolean, initNewGame)(ENG_ARGS, jintArray engineStats, jint seed, jint startingDealer, jint stickTheDealer, jint targetScore, jint canadianLoner, jint turnItUpTheDealer)
{
	int count;
	initTables();
	memset(m_engineStats, 0, sizeof(m_engineStats));
	if (engineStats != NULL)
	{
		count = (*env)->GetArrayLength(env, engineStats);
		(*env)->GetIntArrayRegion(env, engineStats, 0, (count < K_Stats) ? count : K_Stats, m_engineStats);
	}
	m_seed = seed;
	m_startDealer = startingDealer;
	m_stickSetting = stickTheDealer;
	m_targetSetting = targetScore;
	m_canadianSetting = canadianLoner;
	m_turnUpSetting = turnItUpTheDealer;
	m_historyCount = 0;
	m_historyHigh = 0;
	rebuildGame(0);
	return JNI_TRUE;
}

ENG_FN(jint, getCurrentMoveInHistory)(ENG_ARGS)
{
	return m_historyPos;
}

ENG_FN(jintArray, getMoveFromHistory)(ENG_ARGS, jint index)
{
	return makeMoveArray(env, ((index >= 0) && (index < m_historyCount)) ? &m_history[index] : &m_noMove);
}

ENG_FN(void, rewindSingleMove)(ENG_ARGS)
{
	if (m_historyPos > 0)
	{
		rebuildGame(m_historyPos - 1);
	}
}

ENG_FN(void, jumpToGivenMove)(ENG_ARGS, jint index)
{
	rebuildGame((index < 0) ? 0 : ((index > m_historyCount) ? m_historyCount : index));
}

ENG_FN(jint, getHandsPlayed)(ENG_ARGS)
{
	return m_game.m_handsPlayed;
}

ENG_FN(jint, getCurrentPlayer)(ENG_ARGS)
{
	return m_game.m_current;
}

ENG_FN(jint, testGameState)(ENG_ARGS)
{
	return m_game.m_gameState;
}

ENG_FN(jint, getGameStage)(ENG_ARGS)
{
	return m_game.m_stage;
}

ENG_FN(jint, getFaceupCard)(ENG_ARGS)
{
	return (m_game.m_faceUp >= 0) ? CARD_VALUE(m_game.m_faceUp) : 0;
}

ENG_FN(jint, getTopCard)(ENG_ARGS)
{
	return (m_game.m_tableCount > 0) ? CARD_VALUE(m_game.m_table[m_game.m_topSeat]) : 0;
}

ENG_FN(jintArray, getTableCards)(ENG_ARGS)
{
	jint cards[4];
	int i;
	for (i = 0; i < 4; i++)
	{
		cards[i] = (m_game.m_table[i] >= 0) ? CARD_VALUE(m_game.m_table[i]) : 0;
	}
	return makeIntArray(env, cards, 4);
}

/*
 * The hand in display order: trumps first (right bower, left bower, A K Q 10 9), then the other
 * suits in the order hearts, clubs, diamonds, spades, high to low; -1 after the last card.
 */
ENG_FN(jintArray, getHandCards)(ENG_ARGS, jint seat)
{
	static const int suitOrder[4] = { 0, 2, 1, 3 };
	static const int trumpOrder[7] = { K_Jack, -1, K_Ace, 13, 12, 10, 9 };
	jint cards[15];
	unsigned int hand = ((seat >= 0) && (seat < 4)) ? m_game.m_hands[seat] : 0;
	int trump = m_game.m_trump;
	int count = 0, i, rank;
	for (i = 0; i < 15; i++)
	{
		cards[i] = -1;
	}
	if (trump != K_NoTrump)
	{
		for (i = 0; i < 7; i++)
		{
			int card = (trumpOrder[i] < 0) ? CARD_INDEX(trump ^ 1, K_Jack) : CARD_INDEX(trump, trumpOrder[i]);
			if (hand & BIT(card))
			{
				cards[count++] = CARD_VALUE(card);
				hand &= ~BIT(card);
			}
		}
	}
	for (i = 0; i < 4; i++)
	{
		for (rank = K_Ace; rank >= 9; rank--)
		{
			int card = CARD_INDEX(suitOrder[i], rank);
			if (hand & BIT(card))
			{
				cards[count++] = CARD_VALUE(card);
			}
		}
	}
	return makeIntArray(env, cards, 15);
}

ENG_FN(jint, getTrumpCaller)(ENG_ARGS)
{
	return m_game.m_caller;
}

ENG_FN(jint, getTrumpSuit)(ENG_ARGS)
{
	return (m_game.m_trump != K_NoTrump) ? m_game.m_trump * 16 : K_NoSuit_Raw;
}

ENG_FN(jint, getLoneWolfPlayer)(ENG_ARGS)
{
	return m_game.m_loner;
}

ENG_FN(jint, getDealer)(ENG_ARGS)
{
	return m_game.m_dealer;
}

ENG_FN(jint, getLastWinner)(ENG_ARGS)
{
	return m_game.m_lastWinner;
}

/* [0], [1] team scores; [2 + seat] 1 or 2 for a pass in bidding round 1 or 2; [6 + seat] tricks. */
ENG_FN(jintArray, getScoreData)(ENG_ARGS)
{
	jint data[10];
	int i;
	data[0] = m_game.m_score[0];
	data[1] = m_game.m_score[1];
	for (i = 0; i < 4; i++)
	{
		data[2 + i] = m_game.m_passed[i];
		data[6 + i] = m_game.m_tricks[i];
	}
	return makeIntArray(env, data, 10);
}

ENG_FN(jintArray, getEngineStats)(ENG_ARGS)
{
	return makeIntArray(env, m_engineStats, K_Stats);
}

ENG_FN(jint, generateLegalMoves)(ENG_ARGS)
{
	refreshLegalMoves();
	return m_legalCount;
}

/* Move i of the live legal list, or with -1 the move the last AI search chose. */
ENG_FN(jintArray, getMoveData)(ENG_ARGS, jint index)
{
	TMove move = m_noMove;
	if (index == -1)
	{
		pthread_mutex_lock(&m_searchLock);
		move = m_search.m_best;
		pthread_mutex_unlock(&m_searchLock);
	}
	else if ((index >= 0) && (index < m_legalCount))
	{
		move = m_legal[index];
	}
	return makeMoveArray(env, &move);
}

ENG_FN(jboolean, isMoveLegal)(ENG_ARGS, jintArray newMove)
{
	jint move[4];
	return (readMove(env, newMove, move) && (findLegalMove(m_legal, m_legalCount, move) >= 0)) ? JNI_TRUE : JNI_FALSE;
}

ENG_FN(jboolean, playUserMove)(ENG_ARGS, jintArray userMove)
{
	jint move[4];
	return readMove(env, userMove, move) ? playLiveMove(move) : JNI_FALSE;
}

ENG_FN(jboolean, generateAIMove_1Start)(ENG_ARGS, jint reqStrength, jint reqStyle __attribute__((unused)), jint reqMode __attribute__((unused)))
{
	pthread_mutex_lock(&m_searchLock);
	startSearch(reqStrength);
	pthread_mutex_unlock(&m_searchLock);
	return JNI_TRUE;
}

ENG_FN(jboolean, generateAIMove_1Continue)(ENG_ARGS)
{
	int done;
	pthread_mutex_lock(&m_searchLock);
	done = continueSearch();
	pthread_mutex_unlock(&m_searchLock);
	return done ? JNI_TRUE : JNI_FALSE;
}
