/*
 * These tests check the euchre rules and AI engine through the view's eng_ calls without drawing
 * anything. newGame sets the dealer and the four rule switches on the view and then deals from a
 * seed, so each position can be repeated. Moves are int arrays read from eng_getMoveData: type,
 * card, bid and seat, as the bad-move list and the bid helper use them. state() gathers everything
 * readable into one string, so a test can check that AI thinking, a refused move or a replay
 * leaves the game exactly as expected. The tests cover match scoring, rule switches, following
 * suit and lone hands, refusals, history replay and AI legality.
 */
package uk.co.zalnovik.euchre;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static uk.co.zalnovik.euchre.EuchreGridView.*;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules and AI engine driven through the view's natives, as the game drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest
{
	private EuchreGridView m_view;

	@Before
	public void open()
	{
		m_view = new EuchreGridView(RuntimeEnvironment.getApplication(), null);
		// No view is laid out, since only the engine is used; the handler only needs to exist.
		m_view.initView(new Handler(Looper.getMainLooper()), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, false, false, false, false, 0, 0, false, 0, false, new int[128]);
	}

	private void newGame(int seed, int dealer, int stick, int target, int canadian, int turnUp)
	{
		// The rule fields must be set before setUpNewGame, which takes them at the deal.
		m_view.m_Dealer = dealer;
		m_view.m_StickTheDealer = stick;
		m_view.m_TargetScore = target;
		m_view.m_CanadianLoner = canadian;
		m_view.m_TurnItUpTheDealer = turnUp;
		m_view.setUpNewGame(seed);
	}

	private List<String> legal()
	{
		List<String> list = new ArrayList<>();
		// The legal list is built once and each entry turned into text, so it can be compared with
		// an AI move by contents rather than by array identity.
		for (int i = 0, n = m_view.eng_generateLegalMoves(); i < n; i++)
		{
			list.add(Arrays.toString(m_view.eng_getMoveData(i)));
		}
		return list;
	}

	private int[] move(int i)
	{
		// Regenerates the list first so index i refers to the current position, not to a list left
		// from an earlier position.
		m_view.eng_generateLegalMoves();
		return m_view.eng_getMoveData(i);
	}

	/** The first legal move with this bid (0 pass, 1 order up, 2 name a suit, 4 alone). */
	private int[] bid(int bid)
	{
		for (int i = 0, n = m_view.eng_generateLegalMoves(); i < n; i++)
		{
			if (m_view.eng_getMoveData(i)[2] == bid)
			{
				return m_view.eng_getMoveData(i);
			}
		}
		// null when no move has that bid; play(null) would then fail its assertion.
		return null;
	}

	private void play(int[] move)
	{
		assertTrue(Arrays.toString(move), m_view.eng_playUserMove(move));
	}

	private List<Integer> hand(int seat)
	{
		List<Integer> cards = new ArrayList<>();
		for (int card : m_view.eng_getHandCards(seat))
		{
			if (card != -1)
			{
				cards.add(card);
			}
		}
		return cards;
	}

	/** The left bower (jack of trump's colour) belongs to trump. */
	private static int suitOf(int card, int trump)
	{
		// The low four bits give the rank (11 for a jack) and the 48 bits the suit; a jack whose
		// suit is trump ^ 16 counts as trump. Every other card keeps its own suit.
		return (((card & 15) == 11) && ((card & 48) == (trump ^ 16))) ? trump : (card & 48);
	}

	/** Everything the view can read of the live game, including the legal list as last made. */
	private String state()
	{
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 4; i++)
		{
			s.append(Arrays.toString(m_view.eng_getHandCards(i)));
		}
		// Slots 0 to 7 of the move data are part of the state, so the AI must not overwrite the
		// legal list it was given.
		for (int i = 0; i < 8; i++)
		{
			s.append(Arrays.toString(m_view.eng_getMoveData(i)));
		}
		return s.append(Arrays.toString(m_view.eng_getTableCards())).append(Arrays.toString(m_view.eng_getScoreData())).append(Arrays.asList(m_view.eng_getGameStage(), m_view.eng_getCurrentPlayer(), m_view.eng_getDealer(), m_view.eng_getFaceupCard(), m_view.eng_getTrumpSuit(), m_view.eng_getTrumpCaller(), m_view.eng_getLoneWolfPlayer(), m_view.eng_getTopCard(), m_view.eng_getCurrentMoveInHistory(), m_view.eng_testGameState(), m_view.eng_getHandsPlayed())).toString();
	}

	/** Runs the AI in slices as the view's thread does; the live game must not move meanwhile. */
	private int[] ai(int level)
	{
		String before = state();
		// Level and two zeros start a search that returns true when it is accepted; each Continue
		// does one slice and returns true once a move is ready.
		assertTrue(m_view.eng_generateAIMove_Start(level, 0, 0));
		while (!m_view.eng_generateAIMove_Continue())
		{
			assertEquals(before, state());
		}
		assertEquals(before, state());
		// Index -1 reads the move the AI chose, kept apart from the legal list slots.
		return m_view.eng_getMoveData(-1);
	}

	@Test
	public void aiPlaysWholeMatchToTargetScoringEachHand()
	{
		// The AI plays every seat and step; a target of 7 (not the usual 10) ends the match on the hand that reaches it.
		newGame(2024, 1, 0, 7, 0, 1);
		int hands = 0, handsWon02 = 0;
		Set<Integer> awards = new TreeSet<>();
		while (m_view.eng_testGameState() == EGameContinues)
		{
			List<String> legal = legal();
			int[] score = m_view.eng_getScoreData();
			int caller = m_view.eng_getTrumpCaller();
			int[] move = ai(15);
			assertTrue(legal + " " + Arrays.toString(move), legal.contains(Arrays.toString(move)));
			play(move);
			if (move[0] == EMoveResolveHand)
			{
				// Tricks taken by the caller's partnership come from score slots 6 to 9, one per
				// seat; for example, caller seat 1 adds slots 7 and 9.
				int won = score[6 + caller] + score[6 + (caller + 2) % 4];
				// Five tricks score 4 when alone or 2 otherwise; three or four tricks score 1;
				// fewer than three means the callers were euchred and the other side gets 2.
				int points = (won == 5) ? ((m_view.eng_getLoneWolfPlayer() >= 0) ? 4 : 2) : ((won >= 3) ? 1 : 2);
				// Seats 0 and 2 are team 0 and seats 1 and 3 are team 1 (caller & 1); for example,
				// caller seat 3 with 2 tricks makes team 0 score.
				int team = (won >= 3) ? (caller & 1) : (caller & 1) ^ 1;
				int[] after = m_view.eng_getScoreData();
				assertEquals(5, score[6] + score[7] + score[8] + score[9]);
				assertEquals(score[team] + points, after[team]);
				assertEquals(score[1 - team], after[1 - team]);
				assertEquals(after[team] >= 7, m_view.eng_testGameState() != EGameContinues);
				awards.add(points);
				hands++;
				// Counts the hands team 0 scored, which must match the second engine stat at the
				// end.
				handsWon02 += 1 - team;
			}
		}
		// The match-end state minus EMatch02Win gives the winning team, 0 or 1.
		int winner = m_view.eng_testGameState() - EMatch02Win;
		int[] score = m_view.eng_getScoreData();
		assertTrue(score[winner] >= 7 && score[1 - winner] < 7);
		// At least two different point awards must occur, so that the 1-point path and a 2- or
		// 4-point path both get checked.
		assertTrue(awards.toString(), awards.size() >= 2);
		assertEquals(hands, m_view.eng_getHandsPlayed());
		assertArrayEquals(new int[] { hands, handsWon02 }, Arrays.copyOf(m_view.eng_getEngineStats(), 2));
		// Once the match is over, no legal moves are generated.
		assertEquals(0, m_view.eng_generateLegalMoves());
	}

	@Test
	public void ruleSettingsChangeWhatIsLegalAndWhoTakesTheCard()
	{
		for (int on = 0; on < 2; on++)
		{
			// Stick the dealer: the dealer (seat 3) cannot pass in round two; otherwise the pass abandons the deal.
			newGame(5, 3, on, 10, 0, 1);
			// Move 0 after a new game is the deal; seat 0, left of dealer 3, bids first.
			play(move(0));
			int face = m_view.eng_getFaceupCard();
			for (int i = 0; i < 7; i++)
			{
				play(bid(0));
			}
			assertEquals(3, m_view.eng_getCurrentPlayer());
			// With stick the dealer on, the pass drops out of the dealer's list, so seven choices
			// become six.
			assertEquals(7 - on, m_view.eng_generateLegalMoves());
			assertEquals(on == 0, m_view.eng_isMoveLegal(new int[] { EMoveTrumpChoose, 0, 0, 3 }));
			// Naming the suit of the turned-down card stays illegal in round two under either
			// setting.
			assertFalse(m_view.eng_isMoveLegal(new int[] { EMoveTrumpChoose, face & 48, 2, 3 }));
			if (on == 0)
			{
				play(bid(0));
				assertEquals(EStageAbandoned, m_view.eng_getGameStage());
				assertArrayEquals(new int[] { EMoveDeal, 0, 0, 0 }, move(0));
				// The abandoned deal moves to the next seat (3 to 0) and scores nothing.
				assertEquals(0, m_view.eng_getDealer());
				assertEquals(0, m_view.eng_getScoreData()[0] + m_view.eng_getScoreData()[1]);
			}
			// Canadian loner: the dealer's partner (seat 1) may only pass or go alone; seat 0 may order up.
			newGame(5, 3, 0, 10, on, 1);
			play(move(0));
			assertTrue(m_view.eng_isMoveLegal(new int[] { EMoveTrumpAccept, 0, 1, 0 }));
			play(bid(0));
			// Seat 1 is dealer 3's partner: its order-up is legal only with the Canadian rule off,
			// while going alone is legal either way, giving 3 or 2 moves.
			assertEquals(on == 0, m_view.eng_isMoveLegal(new int[] { EMoveTrumpAccept, 0, 1, 1 }));
			assertTrue(m_view.eng_isMoveLegal(new int[] { EMoveTrumpAccept, 0, 4, 1 }));
			assertEquals(3 - on, m_view.eng_generateLegalMoves());
			// Turn it up the dealer: seat 0 orders up, the card goes to the dealer (3) or to seat 0.
			newGame(5, 3, 0, 10, 0, on);
			play(move(0));
			face = m_view.eng_getFaceupCard();
			play(new int[] { EMoveTrumpAccept, 0, 1, 0 });
			// With the switch on, the dealer picks up the card; with it off, the seat that ordered
			// up (seat 0) takes it.
			int taker = (on == 1) ? 3 : 0;
			assertEquals(EStageDiscard, m_view.eng_getGameStage());
			assertEquals(taker, m_view.eng_getCurrentPlayer());
			assertTrue(hand(taker).contains(face));
			// The taker now holds six cards and must discard one, so all six are legal discards.
			assertEquals(6, hand(taker).size());
			assertEquals(5, hand(3 - taker).size());
			assertEquals(6, m_view.eng_generateLegalMoves());
			assertEquals(0, m_view.eng_getFaceupCard());
			assertEquals(face & 48, m_view.eng_getTrumpSuit());
			assertEquals(0, m_view.eng_getTrumpCaller());
		}
	}

	@Test
	public void followSuitCountsLeftBowerAsTrumpAndLoneHandSkipsPartner()
	{
		boolean ledTrump = false, ledBowerSuit = false, loneMarch = false;
		// Tries seeds until all three cases have been seen: trump led while the left bower was
		// held, its own suit led while it was held, and a lone march.
		for (int seed = 1; (seed < 1000) && !(ledTrump && ledBowerSuit && loneMarch); seed++)
		{
			Random random = new Random(seed);
			boolean lone = !loneMarch;
			// Dealer 0 with turn-it-up off, so the seat that orders up (seat 3) takes the card and
			// makes the first discard.
			newGame(seed, 0, 0, 10, 0, 0);
			play(move(0));
			play(bid(0));
			play(bid(0));
			// Goes alone until a lone march has been seen, then only orders up to gather the
			// follow-suit cases.
			play(bid(lone ? 4 : 1));
			int trump = m_view.eng_getTrumpSuit(), led = -1;
			assertEquals(lone ? 3 : -1, m_view.eng_getLoneWolfPlayer());
			// Seat 3 holds six cards, so any index 0 to 5 is a legal discard.
			play(move(random.nextInt(6)));
			// The first lead is left of the dealer (seat 1), unless seat 1 sits out for the lone seat 3.
			assertEquals(lone ? 2 : 1, m_view.eng_getCurrentPlayer());
			while (m_view.eng_getGameStage() != EStageResolveHandScore)
			{
				int seat = m_view.eng_getCurrentPlayer();
				if (m_view.eng_getGameStage() == EStageResolveTrickScore)
				{
					int[] table = m_view.eng_getTableCards();
					int played = 0;
					for (int card : table)
					{
						played += (card > 0) ? 1 : 0;
					}
					assertEquals(lone ? 3 : 4, played);
					// When alone, seat 1's table slot stays 0, so only three cards are on the
					// table.
					assertTrue(!lone || (table[1] == 0));
					play(move(0));
					led = -1;
					continue;
				}
				assertFalse(lone && (seat == 1));
				List<Integer> cards = hand(seat);
				Set<Integer> expected = new TreeSet<>(), got = new TreeSet<>();
				// Expected plays: any card when leading, else cards whose suit (bower-adjusted)
				// matches the led suit, else the whole hand when none match.
				for (int card : cards)
				{
					if ((led < 0) || (suitOf(card, trump) == led))
					{
						expected.add(card);
					}
				}
				if (expected.isEmpty())
				{
					expected.addAll(cards);
				}
				if ((led >= 0) && cards.contains(11 | (trump ^ 16)))
				{
					ledTrump |= (led == trump);
					ledBowerSuit |= (led == (trump ^ 16));
				}
				int count = m_view.eng_generateLegalMoves();
				for (int i = 0; i < count; i++)
				{
					got.add(m_view.eng_getMoveData(i)[1]);
				}
				assertEquals(expected, got);
				int[] card = move(random.nextInt(count));
				// The led suit comes from the first card of the trick, bower-adjusted, and is
				// reset when the trick is resolved.
				led = (led < 0) ? suitOf(card[1], trump) : led;
				play(card);
			}
			if (lone)
			{
				// The sitting partner keeps its cards; a lone march scores 4.
				int[] score = m_view.eng_getScoreData();
				assertEquals(5, hand(1).size());
				assertEquals(0, score[7]);
				if (score[9] == 5)
				{
					// Resolves the hand; a 5-trick lone march by seat 3 gives team 1 four points.
					play(move(0));
					assertEquals(4, m_view.eng_getScoreData()[1]);
					loneMarch = true;
				}
			}
		}
		assertTrue(ledTrump && ledBowerSuit && loneMarch);
	}

	@Test
	public void illegalMovesAreRefusedWithNoChange()
	{
		int seed = 0;
		// Keeps dealing new seeds until seat 2 holds at least one card it may not play, since
		// equal counts mean every card is legal.
		do
		{
			newGame(++seed, 0, 0, 10, 0, 1);
			// Deal, seat 1 orders up, dealer 0 picks up and discards, seat 1 leads: seat 2 is then
			// to play.
			play(move(0));
			play(bid(1));
			play(move(0));
			play(move(0));
		}
		while (hand(2).size() == m_view.eng_generateLegalMoves());
		// Seat 2 must follow the card seat 1 led and holds a card that would revoke.
		int led = m_view.eng_getTableCards()[1];
		List<Integer> cards = hand(2);
		for (int i = 0; i < m_view.eng_generateLegalMoves(); i++)
		{
			// Removes every legal card from the hand, leaving only the revoking cards.
			cards.remove((Integer) m_view.eng_getMoveData(i)[1]);
		}
		int[] good = move(0);
		String before = state();
		// Wrong seat, the card already led, a revoke, and four moves of the wrong type for this
		// stage.
		int[][] bad = { { EMoveTrickPlay, good[1], 0, 3 }, { EMoveTrickPlay, led, 0, 2 }, { EMoveTrickPlay, cards.get(0), 0, 2 }, { EMoveDiscard, good[1], 0, 2 }, { EMoveTrumpAccept, 0, 1, 2 }, { EMoveDeal, 0, 0, 2 }, { EMoveResolveTrick, 0, 0, 2 } };
		for (int[] move : bad)
		{
			assertFalse(Arrays.toString(move), m_view.eng_isMoveLegal(move));
			assertFalse(Arrays.toString(move), m_view.eng_playUserMove(move));
			assertEquals(before, state());
		}
		assertTrue(m_view.eng_isMoveLegal(good));
	}

	@Test
	public void replayFromSeedAndRewindOrJumpRebuildTheSamePositions()
	{
		Random random = new Random(3);
		List<String> states = new ArrayList<>();
		List<int[]> moves = new ArrayList<>();
		newGame(77, 2, 1, 10, 0, 1);
		// states.get(i) is the state after i moves, with index 0 the fresh deal.
		states.add(state());
		// Random moves until two hands have been scored, so the history ends on a hand resolution.
		while (m_view.eng_getHandsPlayed() < 2)
		{
			play(move(random.nextInt(m_view.eng_generateLegalMoves())));
			states.add(state());
		}
		int end = m_view.eng_getCurrentMoveInHistory();
		for (int i = 0; i < end; i++)
		{
			moves.add(m_view.eng_getMoveFromHistory(i));
		}
		int hands = m_view.eng_getEngineStats()[0];
		// The same seed and rules must rebuild each recorded state move by move.
		newGame(77, 2, 1, 10, 0, 1);
		for (int i = 0; i < end; i++)
		{
			play(moves.get(i));
			assertEquals(states.get(i + 1), state());
		}
		m_view.eng_rewindSingleMove();
		m_view.eng_rewindSingleMove();
		// Two rewinds from the end give the state after end - 2 moves.
		assertEquals(states.get(end - 2), state());
		m_view.eng_jumpToGivenMove(9);
		assertEquals(states.get(9), state());
		m_view.eng_jumpToGivenMove(end);
		assertEquals(states.get(end), state());
		// Hand scoring replayed after a rewind is not counted again in the stats.
		m_view.eng_rewindSingleMove();
		play(moves.get(end - 1));
		// The last move is the hand resolution; replaying it after a rewind leaves the hand count
		// unchanged.
		assertEquals(hands, m_view.eng_getEngineStats()[0]);
		// A move played after going back drops the moves after it.
		m_view.eng_jumpToGivenMove(9);
		// Playing at move 9 cuts the history there, so the later jump can only reach move 10 and
		// slot 10 is empty (-1s).
		play(move(0));
		m_view.eng_jumpToGivenMove(end);
		assertEquals(10, m_view.eng_getCurrentMoveInHistory());
		assertArrayEquals(new int[] { -1, -1, -1, -1 }, m_view.eng_getMoveFromHistory(10));
	}

	@Test
	public void aiChoosesLegalMovesAtBothLevelsInEveryStage()
	{
		// Hand one: everyone passes twice and the deal is abandoned; hand two: the first bidder orders up.
		newGame(9, 0, 0, 10, 0, 1);
		Set<Integer> stages = new TreeSet<>();
		// Stops once 9 distinct stages have been seen, or after 100 moves.
		for (int i = 0; (i < 100) && (stages.size() < 9); i++)
		{
			int stage = m_view.eng_getGameStage();
			List<String> legal = legal();
			stages.add(stage);
			for (int level : new int[] { 15, 28 })
			{
				int[] move = ai(level);
				assertTrue(stage + " " + Arrays.toString(move), legal.contains(Arrays.toString(move)));
			}
			// Passes while seat 0 deals and orders up otherwise; all other stages take the first
			// legal move.
			play(((stage == EStageTrumpAccept) || (stage == EStageTrumpChoose)) ? bid((m_view.eng_getDealer() == 0) ? 0 : 1) : move(0));
		}
		assertEquals(9, stages.size());
	}
}
