/*
 * These tests drive the full game screen built by Robolectric, as a person would, while the
 * computer players think on their own. Settings are written to the default shared preferences
 * before open() or before a resume, so the activity reads them at start. settle() alternates
 * looper idling with real sleeps until the person may act, and act() makes a plain move through
 * the buttons and taps. Two tests rewrite the save file between a close and a reopen, to start
 * from chosen positions or to feed the activity a damaged save.
 */
package uk.co.zalnovik.euchre;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The game screen driven as a person would: buttons, taps on the board, the options menu, the
 * settings and the saved game, with the computer players thinking for real.
 */
@RunWith(RobolectricTestRunner.class)
public class EuchreActivityTest
{
	private ActivityController<EuchreActivity> m_controller;
	private EuchreActivity m_activity;
	private EuchreGridView m_view;

	@After
	public void close()
	{
		if (m_controller != null)
		{
			// Takes the activity through its shutdown so it writes its save file before the next
			// test builds a new one.
			m_controller.pause().stop().destroy();
		}
	}

	private void open()
	{
		// setup() runs create, start and resume, so the board is already laid out and the first
		// computer moves may start.
		m_controller = Robolectric.buildActivity(EuchreActivity.class).setup();
		m_activity = m_controller.get();
		m_view = (EuchreGridView) m_activity.findViewById(R.id.board);
	}

	private static void setting(String key, Object value)
	{
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		(value instanceof Boolean ? e.putBoolean(key, (Boolean) value) : e.putString(key, (String) value)).commit();
	}

	private static void idle(int ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	// Lets animations end and the computer players move until the person is to act or the match ends.
	private void settle() throws InterruptedException
	{
		// The first 1500 ms lets running animations finish before the checks begin.
		idle(1500);
		// Waits until the match is over, or the person is to move with the board unlocked and the
		// AI idle; it gives up after 20000 rounds.
		for (int i = 0; i < 20000 && !m_view.isGameOver() && !(m_view.isHumanMove() && m_view.viewAccessMode == 0 && !m_view.isAIThinking()); i++)
		{
			// Idling only moves the looper's clock, so a real sleep gives the AI's thinking time
			// to run.
			Thread.sleep(m_view.isAIThinking() ? 2 : 0);
			idle(50);
		}
	}

	private int stage()
	{
		return m_view.eng_getGameStage();
	}

	private int[] hand()
	{
		return m_view.eng_getHandCards(0);
	}

	// Only a button on show and enabled can be clicked.
	private void click(int id)
	{
		assertTrue(shadowOf((View) m_activity.findViewById(id)).checkedPerformClick());
	}

	// The first (legal or not) card of the given move type, or -1.
	private int card(int type, boolean legal)
	{
		return card(type, legal, 0);
	}

	// Only the given card, when it is not 0.
	private int card(int type, boolean legal, int only)
	{
		int count = m_view.eng_generateLegalMoves();
		for (int c : hand())
		{
			boolean isLegal = false;
			for (int i = 0; i < count; i++)
			{
				int[] move = m_view.eng_getMoveData(i);
				isLegal |= (move[0] == type) && (move[1] == c);
			}
			// A card counts only if some move of the given type lists it; empty slots (0 or less)
			// never match.
			if ((c > 0) && (isLegal == legal) && ((only == 0) || (c == only)))
			{
				return c;
			}
		}
		return -1;
	}

	private void tap(int x, int y)
	{
		long t = SystemClock.uptimeMillis();
		m_view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		m_view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
	}

	// Taps the card in the hand, then the table.
	private void playCard(int card)
	{
		for (int i = 0; i < 15; i++)
		{
			if (m_view.m_cardShortcuts[i].floaterTypeID == card)
			{
				// The tap lands just inside the left edge at mid-height, where overlapped cards
				// can still be hit.
				tap(m_view.m_cardShortcuts[i].posX + 2, m_view.m_cardPositionY + m_view.m_cardSizeY / 2);
			}
		}
		// The second tap near the top centre is on the table, which plays the selected card.
		tap(m_view.getWidth() / 2, 5);
	}

	// Bids to take trump: order up in round one, the first suit allowed in round two.
	private void callTrump()
	{
		if (stage() == EuchreGridView.EStageTrumpAccept)
		{
			click(R.id.acceptbutton);
			return;
		}
		// In round two the first enabled suit button is picked; a disabled one is skipped because
		// click() would fail on it.
		for (int id : new int[] { R.id.suit1, R.id.suit2, R.id.suit3, R.id.suit4 })
		{
			if (m_activity.findViewById(id).isEnabled())
			{
				click(id);
				break;
			}
		}
		click(R.id.acceptbutton2);
	}

	// The person's plain move: take trump when bidding, else the first legal card.
	private void act()
	{
		if (stage() == EuchreGridView.EStageTrumpAccept || stage() == EuchreGridView.EStageTrumpChoose)
		{
			callTrump();
		}
		else
		{
			// In the discard stage the card is a legal discard, otherwise a legal trick play.
			playCard(card(stage() == EuchreGridView.EStageDiscard ? EuchreGridView.EMoveDiscard : EuchreGridView.EMoveTrickPlay, true));
		}
	}

	private void menu(int id)
	{
		shadowOf(m_activity).clickMenuItem(id);
	}

	private int hintedResource(int id)
	{
		// Gives the resource the button's background was made from, so a hinted button can be told
		// apart by its hint drawable.
		return shadowOf(m_activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void personPlaysAHandWithBidsDiscardCardsIllegalCardAndUndo() throws Exception
	{
		// Turn-it-up off means the seat that orders up picks up the card, so the person gets a
		// discard after ordering up.
		setting("turn_it_up", false);
		open();
		boolean triedIllegal = false;
		boolean undone = false;
		int handsAtDiscard = -1;
		// The loop ends after a discard has happened and that hand has finished, an illegal card
		// has been tried and an undo done, or after 200 turns.
		for (int turn = 0; turn < 200 && (handsAtDiscard < 0 || m_view.eng_getHandsPlayed() <= handsAtDiscard || !triedIllegal || !undone); turn++)
		{
			settle();
			int stage = stage();
			if (stage == EuchreGridView.EStageTrumpAccept || stage == EuchreGridView.EStageTrumpChoose)
			{
				act();
			}
			else if (stage == EuchreGridView.EStageDiscard)
			{
				handsAtDiscard = m_view.eng_getHandsPlayed();
				playCard(card(EuchreGridView.EMoveDiscard, true));
				idle(1500);
				assertEquals(5, m_view.countCards(0));
			}
			else if (stage == EuchreGridView.EStageTrickPlay)
			{
				int before = m_view.eng_getCurrentMoveInHistory();
				int[] hand = hand();
				int illegal = card(EuchreGridView.EMoveTrickPlay, false);
				if (!triedIllegal && illegal > 0)
				{
					playCard(illegal);
					idle(1500);
					assertEquals(m_activity.getString(R.string.illegal_move), ShadowToast.getTextOfLatestToast());
					assertEquals(before, m_view.eng_getCurrentMoveInHistory());
					triedIllegal = true;
				}
				playCard(card(EuchreGridView.EMoveTrickPlay, true));
				// Undo is tried only while more than one card is left, so computer moves can
				// follow before the undo.
				if (!undone && m_view.countCards(0) > 1)
				{
					settle();
					// After settling, the computer moves have been played beyond the person's
					// card, so history is more than one ahead.
					assertTrue(m_view.eng_getCurrentMoveInHistory() > before + 1);
					click(R.id.undo);
					// One undo goes back past the computer moves and the person's card to the
					// position before that card, with the same hand.
					assertEquals(before, m_view.eng_getCurrentMoveInHistory());
					assertArrayEquals(hand, hand());
					undone = true;
				}
			}
		}
		assertTrue(handsAtDiscard >= 0 && m_view.eng_getHandsPlayed() > handsAtDiscard && triedIllegal && undone);
		int[] score = m_view.eng_getScoreData();
		// The label shows the team 0 score under two fixed lines.
		assertEquals("Our\nScore\n" + score[0], ((TextView) m_activity.findViewById(R.id.score0)).getText().toString());
		assertTrue(score[0] + score[1] > 0);
		for (int sound : new int[] { R.raw.piece, R.raw.swish, R.raw.shuffle })
		{
			assertTrue(shadowOf(m_activity.m_soundPool).wasResourcePlayed(sound));
		}
	}

	@Test
	public void hintMarksASuggestedBidButtonAndALegalCard() throws Exception
	{
		open();
		boolean bidHinted = false;
		boolean cardHinted = false;
		for (int turn = 0; turn < 100 && !(bidHinted && cardHinted); turn++)
		{
			settle();
			menu(R.id.menu_hint);
			// Waits up to 5000 rounds for the hint: move info for a bid, or a highlighted card.
			for (int i = 0; i < 5000 && m_view.m_hintMoveInfo == null && m_view.mHighlightedID < 0; i++)
			{
				Thread.sleep(2);
				idle(10);
			}
			if (stage() == EuchreGridView.EStageTrickPlay)
			{
				int hinted = m_view.m_cardShortcuts[m_view.mHighlightedID].floaterTypeID;
				assertEquals(hinted, card(EuchreGridView.EMoveTrickPlay, true, hinted));
				cardHinted = true;
			}
			else if (stage() != EuchreGridView.EStageDiscard)
			{
				int hinted = 0;
				for (int id : new int[] { R.id.passbutton, R.id.acceptbutton, R.id.ButtonGoAlone1, R.id.passbutton2, R.id.acceptbutton2, R.id.ButtonGoAlone2 })
				{
					// Counts the shown bid buttons with the hint background; exactly one must be
					// marked.
					hinted += (m_activity.findViewById(id).isShown() && hintedResource(id) == R.drawable.src_blank_hint) ? 1 : 0;
				}
				assertEquals(1, hinted);
				bidHinted = true;
			}
			act();
		}
		assertTrue(bidHinted && cardHinted);
	}

	// Closes the screen, rewrites its saved match to seat 0 dealing and these moves, and opens it again.
	private void reopenWithMoves(byte[] moves) throws Exception
	{
		m_controller.pause().stop().destroy();
		ByteBuffer data;
		try (FileInputStream in = m_activity.openFileInput(EuchreActivity.SAVE_FILE))
		{
			data = ByteBuffer.wrap(in.readAllBytes());
		}
		// Writes 0 into one header int, then moves past the 1-byte flag, 24 header ints and 200
		// ints to the move count.
		data.putInt(1 + 18 * 4, 0).position(1 + 24 * 4 + 200 * 4);
		// The count is given in moves of four bytes each, and the bytes follow the same type,
		// card, bid, seat layout as the engine's move arrays.
		data.putInt(moves.length / 4).put(moves);
		try (FileOutputStream out = m_activity.openFileOutput(EuchreActivity.SAVE_FILE, 0))
		{
			out.write(data.array());
		}
		open();
	}

	@Test
	public void newGameWithStickTheDealerTakesTheDealersPassAway() throws Exception
	{
		open();
		settle();
		setting("stick_dealer", true);
		menu(R.id.menu_new);
		settle();
		// the new match as saved, made to reach the person dealing after seven passes
		reopenWithMoves(new byte[] { 1, 0, 0, 0, 2, 0, 0, 1, 2, 0, 0, 2, 2, 0, 0, 3, 2, 0, 0, 0, 3, 0, 0, 1, 3, 0, 0, 2, 3, 0, 0, 3 });
		assertEquals(EuchreGridView.EStageTrumpChoose, stage());
		assertEquals(0, m_view.eng_getCurrentPlayer());
		assertTrue(m_activity.findViewById(R.id.trump2).isShown());
		// With stick the dealer on, the round-two pass button is disabled for the dealer.
		assertFalse(m_activity.findViewById(R.id.passbutton2).isEnabled());
	}

	@Test
	public void demoRunsToItsEndThenReviewStepsBackAndForward() throws Exception
	{
		setting("target_score", "5");
		setting("fast_anim", true);
		open();
		settle();
		menu(R.id.menu_demo);
		// Settles up to 200 times until the end-of-match dialog appears.
		for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++)
		{
			settle();
		}
		assertTrue(m_view.isDemo() && m_view.isGameOver());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		int winner = m_view.getWinner();
		assertEquals(m_activity.getString(winner == 0 ? R.string.team02_won : R.string.team13_won), shadowOf(dialog).getMessage().toString());

		// The negative button closes the dialog and leaves the finished match open for review.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertTrue(m_activity.findViewById(R.id.menu).isEnabled());
		int end = m_view.eng_getCurrentMoveInHistory();
		menu(R.id.menu_back);
		menu(R.id.menu_back);
		// Two steps back from the end make the match no longer over.
		assertEquals(end - 2, m_view.eng_getCurrentMoveInHistory());
		assertFalse(m_view.isGameOver());
		menu(R.id.menu_forward);
		menu(R.id.menu_forward);
		menu(R.id.menu_forward);
		// Three forward steps after two back stop at the end without going past it.
		assertEquals(end, m_view.eng_getCurrentMoveInHistory());
		assertEquals(winner, m_view.getWinner());
	}

	@Test
	public void displaySettingReachesTheBoardWhenTheScreenReturns() throws Exception
	{
		open();
		settle();
		int[] hand = hand();
		int position = m_view.eng_getCurrentMoveInHistory();
		menu(R.id.menu_settings);
		// The settings menu only starts the settings screen; the setting is then written directly,
		// and a pause and resume make the board read it.
		assertEquals(EuchreSettings.class.getName(), shadowOf(m_activity).getNextStartedActivity().getComponent().getClassName());
		setting("tap_clear", true);
		m_controller.pause().resume();
		settle();
		assertArrayEquals(hand, hand());
		assertEquals(position, m_view.eng_getCurrentMoveInHistory());

		// the first trick stays on the table until the person taps it away
		for (int i = 0; i < 50 && stage() != EuchreGridView.EStageResolveTrickScore; i++)
		{
			act();
			settle();
		}
		assertTrue(m_view.isHumanMove());
		// With tap-to-clear on, the finished trick waits on the table while the person is to move,
		// until a tap near the top centre clears it.
		tap(m_view.getWidth() / 2, 5);
		settle();
		assertNotEquals(EuchreGridView.EStageResolveTrickScore, stage());
	}

	@Test
	public void savedGameComesBackAndADamagedOneStartsANewMatch() throws Exception
	{
		open();
		settle();
		act();
		settle();
		int[] hand = hand();
		int position = m_view.eng_getCurrentMoveInHistory();
		m_controller.pause().stop().destroy();
		open();
		// A plain close and reopen restores the same hand and move position from the save.
		assertArrayEquals(hand, hand());
		assertEquals(position, m_view.eng_getCurrentMoveInHistory());

		m_controller.pause().stop().destroy();
		try (FileOutputStream out = m_activity.openFileOutput(EuchreActivity.SAVE_FILE, 0))
		{
			// a whole header asking for target 3, then moves the engine refuses
			ByteBuffer data = ByteBuffer.allocate(2000);
			// The 1-byte flag and a 0 int, then 23 more ints where the one at i == 20 asks for
			// target 3, 800 bytes skipped, a count of 5, and bytes of 99 as moves.
			data.put((byte) 1).putInt(0);
			for (int i = 1; i < 24; i++)
			{
				data.putInt(i == 20 ? 3 : 1);
			}
			data.position(data.position() + 800);
			data.putInt(5);
			while (data.hasRemaining())
			{
				data.put((byte) 99);
			}
			out.write(data.array());
		}
		open();
		// The save is refused as a whole: the target stays at the default 10 and a new match
		// starts, at history 0 or 1.
		assertEquals(10, m_view.m_TargetScore);
		assertTrue(m_view.eng_getCurrentMoveInHistory() <= 1);
	}

	// Runs the board one message at a time, the person taking the plain move once each time the
	// board hands it over, until for five messages at the given stage the board has been busy
	// (for -1) or the given seat's card has been flying; gives the position it last settled at.
	private int[] playUntilAnimating(int stage, int player) throws Exception
	{
		int[] settled = null;
		int busy = 0;
		int acted = -1;
		boolean wasBusy = true;
		// Each round runs one looper task; busy counts the rounds in a row with the wanted
		// animation at the wanted stage, and the loop stops at five.
		for (int i = 0; i < 200000 && busy < 5; i++)
		{
			if (m_view.viewAccessMode == 0)
			{
				int[] score = m_view.eng_getScoreData();
				settled = new int[] { m_view.eng_getCurrentMoveInHistory(), score[0], score[1], m_view.eng_getHandsPlayed() };
				// Acts once per settled position, or again after the board has been busy, so one
				// move is not repeated while the AI is still to answer.
				if (m_view.isHumanMove() && !m_view.isAIThinking() && (wasBusy || acted != settled[0]))
				{
					act();
					acted = settled[0];
				}
			}
			wasBusy = (m_view.viewAccessMode != 0);
			Thread.sleep(m_view.isAIThinking() ? 1 : 0);
			shadowOf(Looper.getMainLooper()).runOneTask();
			// With player -1, any locked board counts; otherwise the given seat must be the
			// current player and its square 200 + seat must be animating.
			boolean moving = (player < 0) ? (m_view.viewAccessMode != 0) : ((m_view.eng_getCurrentPlayer() == player) && m_view.getSquare(200 + player).beingAnimated);
			busy = (moving && stage() == stage) ? busy + 1 : 0;
		}
		assertEquals(5, busy);
		return settled;
	}

	private void assertReopensAt(int[] settled) throws Exception
	{
		int[] hand = m_view.eng_getHandCards(0);
		m_controller.pause().stop().destroy();
		open();
		int[] score = m_view.eng_getScoreData();
		// The reopened game must match the last unlocked position, not the one in the middle of
		// the animation.
		assertArrayEquals(settled, new int[] { m_view.eng_getCurrentMoveInHistory(), score[0], score[1], m_view.eng_getHandsPlayed() });
		assertArrayEquals(hand, hand());
	}

	@Test
	public void leavingDuringAnAnimationReopensTheLastSettledPosition() throws Exception
	{
		open();
		// the second hand being dealt, then a computer player's card flying
		assertReopensAt(playUntilAnimating(EuchreGridView.EStageRoundOver, -1));
		assertEquals(1, m_view.eng_getHandsPlayed());
		assertReopensAt(playUntilAnimating(EuchreGridView.EStageTrickPlay, 1));
	}

	@Test
	public void facesAnimateAndTheLonePlayersPartnerIsDimmed() throws Exception
	{
		open();
		settle();
		// seat 1 goes alone, so seat 3 sits the hand out while the person discards
		reopenWithMoves(new byte[] { 1, 0, 0, 0, 2, 0, 4, 1 });
		assertEquals(EuchreGridView.EStageDiscard, stage());
		// A long idle lets the face animations run.
		idle(60000);
		ImageView[] faces = { null, m_activity.findViewById(R.id.face1), m_activity.findViewById(R.id.face2), m_activity.findViewById(R.id.face3) };
		assertEquals(255, faces[1].getImageAlpha());
		assertEquals(255, faces[2].getImageAlpha());
		// Seat 3, the lone player's partner, is dimmed to alpha 50 and its eyes are hidden, while
		// seats 1 and 2 stay at full alpha.
		assertEquals(50, faces[3].getImageAlpha());
		assertEquals(0, ((ImageView) m_activity.findViewById(R.id.eyes3)).getImageAlpha());
		assertTrue(((ImageView) m_activity.findViewById(R.id.eyes1)).getDrawable() != null || ((ImageView) m_activity.findViewById(R.id.mouth1)).getDrawable() != null);
	}
}
