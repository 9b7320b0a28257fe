/*
 * These tests check the card board on its own, sized 480 by 800, with a test handler that logs
 * each message code and, on the animation-finished message, makes the next move and unlocks the
 * board. playTo drives the engine to a chosen position with seat 0 to play and shows it unlocked.
 * drag and the key presses then play a card through the view. The tests move the main looper clock
 * in steps to check what has happened mid-flight and at the end. Every assertion rests on
 * m_messages, the engine getters and the card squares' fields.
 */
package uk.co.zalnovik.euchre;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.zalnovik.fireballUI.GridBaseView3;
import uk.co.zalnovik.fireballUI.GridSquareBase;

/**
 * The board on its own at a real size, with a handler answering like the activity: a card dragged
 * from the hand flies, is played, the hand closes up and the end message arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardTest
{
	/**
	 * Rebuilt before each test, so no board or message state carries from one test to the next.
	 */
	private EuchreGridView m_view;
	/**
	 * Every message code the handler has received, in order; count() and contains() read it to
	 * check that a message came exactly once or never.
	 */
	private final List<Integer> m_messages = new ArrayList<Integer>();

	@Before
	public void open()
	{
		m_view = new EuchreGridView(RuntimeEnvironment.getApplication(), null);
		Handler handler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Logs every code first, so illegal-move and other messages are counted even
				// though only one code gets a reply.
				m_messages.add(msg.what);
				if (msg.what == GridBaseView3.MESSAGE_ANIMATION_FINISHED)
				{
					// Without this reply, no next move is made after the animation and
					// viewAccessMode is never reset to 0, which the first test checks after the
					// closing-up animation.
					m_view.gameSpecificMakeMove(false);
					m_view.viewAccessMode = 0;
				}
			}
		};
		// The last argument is a 128-int array, and the other arguments are mostly null or false.
		m_view.initView(handler, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, true, false, false, false, 0, 0, false, 0, false, new int[128]);
		// Measure and layout must come before setUpNewGame so that squares such as getSquare(100)
		// have a real size; the first test checks sizeX > 0.
		m_view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		m_view.layout(0, 0, 480, 800);
		// The fixed seed 11 gives the same deal every run, so playTo and card() reach the same
		// position each time.
		m_view.setUpNewGame(11);
	}

	private static void idle(int ms)
	{
		// Runs main-looper tasks due within the given time while moving Robolectric's clock
		// forward, which is how the animation frames advance here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private boolean legal(int card)
	{
		// The legal list must be regenerated before eng_getMoveData is read, so each call starts
		// from the current position; index 1 of a move holds its card.
		int count = m_view.eng_generateLegalMoves();
		for (int i = 0; i < count; i++)
		{
			if (m_view.eng_getMoveData(i)[1] == card)
			{
				return true;
			}
		}
		return false;
	}

	// The first card in the hand that is (or is not) playable now, or -1.
	private int card(boolean playable)
	{
		for (int c : m_view.eng_getHandCards(0))
		{
			// Empty hand slots hold 0 or less and are skipped, so -1 means no card of the asked
			// kind is left.
			if ((c > 0) && (legal(c) == playable))
			{
				return c;
			}
		}
		return -1;
	}

	// Plays engine moves (taking trump at the first chance) until seat 0 is to play a card, with
	// a card it may not play when asked; then shows that position on an unlocked board.
	private void playTo(boolean withUnplayable)
	{
		for (int i = 0; i < 2000; i++)
		{
			int stage = m_view.eng_getGameStage();
			// With withUnplayable the loop also waits until seat 0 holds a card it may not follow
			// with, which the illegal-drag test needs.
			if ((stage == EuchreGridView.EStageTrickPlay) && (m_view.eng_getCurrentPlayer() == 0) && (!withUnplayable || (card(false) > 0)))
			{
				m_view.refreshBoardState(false);
				m_view.unlockBoard();
				return;
			}
			int count = m_view.eng_generateLegalMoves();
			int[] move = m_view.eng_getMoveData(0);
			// Scans the whole list so the last move with bid 1 or 2 (order up or name a suit)
			// replaces move 0; this is what makes trump get taken at the first chance.
			for (int j = 0; j < count; j++)
			{
				int[] other = m_view.eng_getMoveData(j);
				if ((other[2] == 1) || (other[2] == 2))
				{
					move = other;
				}
			}
			// A refused move would stop the loop from moving on, so it fails here at once rather
			// than after 2000 turns.
			assertTrue(m_view.eng_playUserMove(move));
		}
		// Reached only if 2000 moves pass without seat 0 reaching trick play, for example when the
		// deal or rules never give it the lead.
		throw new AssertionError("seat 0 never came to play");
	}

	private GridSquareBase square(int card)
	{
		for (GridSquareBase sq : m_view.m_cardShortcuts)
		{
			if (sq.floaterTypeID == card)
			{
				return sq;
			}
		}
		return null;
	}

	// Presses on the card, drags it well past the touch slop towards the table and lets go there.
	private void drag(int card)
	{
		GridSquareBase sq = square(card);
		// Two pixels inside the card's left edge, because cards in the hand overlap and only the
		// left strip of a lower card may be visible.
		int x = sq.posX + 2;
		int y = m_view.m_cardPositionY + m_view.m_cardSizeY / 2;
		long t = SystemClock.uptimeMillis();
		assertTrue(m_view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0)));
		assertTrue(m_view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + 10, y - 250, 0)));
		// Checks that the card followed the finger before release: the 250-pixel upward drag must
		// have moved the floater by more than 150.
		assertTrue(sq.floaterShiftY < -150);
		m_view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + 10, y - 250, 0));
	}

	private boolean anyAnimated()
	{
		for (GridSquareBase sq : m_view.importantSquares)
		{
			if (sq.beingAnimated)
			{
				return true;
			}
		}
		return false;
	}

	@Test
	public void draggedCardFliesIsPlayedThenTheHandClosesUpAndTheEndMessageArrives()
	{
		// getSquare(100) is the table spot that later shows the card seat 0 played.
		assertTrue(m_view.getSquare(100).sizeX > 0);
		playTo(false);
		int played = card(true);
		int before = m_view.eng_getCurrentMoveInHistory();
		drag(played);

		// the flight to the table: nothing played yet
		idle(150);
		assertTrue(anyAnimated());
		assertEquals(before, m_view.eng_getCurrentMoveInHistory());

		// the flight's end plays the card and starts the hand closing up
		idle(200);
		assertEquals(before + 1, m_view.eng_getCurrentMoveInHistory());
		for (int c : m_view.eng_getHandCards(0))
		{
			assertTrue(c != played);
		}
		assertTrue(anyAnimated());
		assertFalse(m_messages.contains(GridBaseView3.MESSAGE_ANIMATION_FINISHED));

		// By 1350 ms the closing up is done: exactly one finished message, the board unlocked by
		// the handler, the card on the table and no longer in any hand shortcut.
		idle(1000);
		assertEquals(1, count(GridBaseView3.MESSAGE_ANIMATION_FINISHED));
		assertEquals(0, m_view.viewAccessMode);
		assertFalse(anyAnimated());
		assertEquals(played, m_view.eng_getTableCards()[0]);
		assertEquals(played, m_view.getSquare(100).floaterTypeID);
		assertNull(square(played));
	}

	@Test
	public void draggedUnplayableCardPostsIllegalMoveAndChangesNothing()
	{
		playTo(true);
		int before = m_view.eng_getCurrentMoveInHistory();
		int[] hand = m_view.eng_getHandCards(0);
		int[] table = m_view.eng_getTableCards();
		int unplayable = card(false);
		drag(unplayable);
		// After a full second the card has come back (shift 0), the highlight has been cleared to
		// -1, and nothing in the engine has changed.
		idle(1000);
		assertEquals(1, count(EuchreGridView.MESSAGE_EUCHRE_ILLEGAL_MOVE));
		assertFalse(m_messages.contains(GridBaseView3.MESSAGE_ANIMATION_FINISHED));
		assertEquals(before, m_view.eng_getCurrentMoveInHistory());
		assertArrayEquals(hand, m_view.eng_getHandCards(0));
		assertArrayEquals(table, m_view.eng_getTableCards());
		assertEquals(0, square(unplayable).floaterShiftY);
		assertEquals(-1, m_view.mHighlightedID);
	}

	@Test
	public void keysStepThroughTheHandAndCentrePlaysTheHighlightedCard()
	{
		playTo(false);
		int played = -1;
		// Steps right through up to 15 shortcuts until the highlighted card is a legal play;
		// played holds that card, or -1 if none was found.
		for (int i = 0; (i < 15) && (played < 0); i++)
		{
			m_view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
			int c = m_view.m_cardShortcuts[m_view.mHighlightedID].floaterTypeID;
			played = legal(c) ? c : -1;
		}
		// Centre plays whatever card is highlighted; 1500 ms covers both the flight and the
		// closing up before the assertions.
		m_view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		idle(1500);
		assertEquals(played, m_view.eng_getTableCards()[0]);
		assertEquals(1, count(GridBaseView3.MESSAGE_ANIMATION_FINISHED));
	}

	private int count(int what)
	{
		int n = 0;
		for (int m : m_messages)
		{
			n += (m == what) ? 1 : 0;
		}
		return n;
	}
}
