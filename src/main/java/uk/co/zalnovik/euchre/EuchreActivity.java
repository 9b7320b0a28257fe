/*
 * Runs the Euchre game screen around an EuchreGridView board, which does the play, the drawing and
 * the animation. onCreate wires the views and buttons, then startScreen reads the settings, gives
 * the views to the board, and either restores the game from a private file or starts a new match.
 * The board reports back through m_handler on the main thread, and most paths end in checkBoard,
 * which saves the settled position and starts a computer move when one is due. At game over,
 * showResult offers either a new match or a review, and m_reviewEnd switches the screen into
 * review. The game is saved in onPause, and the screen is rebuilt after a return from settings.
 */
package uk.co.zalnovik.euchre;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import uk.co.zalnovik.fireballUI.GridBaseView3;

/**
 * The game screen: joins the board to its labels, bid panels, faces and buttons, answers the
 * board's messages, and keeps the game in the app's own file while the screen is away.
 */
public class EuchreActivity extends Activity
{
	/**
	 * Name of the save file in the app's private storage; openFileInput, openFileOutput and
	 * deleteFile all refer to it by this name.
	 */
	public static final String SAVE_FILE = "euchre_game.sav";

	// Seat 0 is the person, 1 to 3 pick a face from FaceManager's tables.
	private static final int[] FACE_SETS = { 0, 2, 5, 10 };
	/**
	 * Delay in milliseconds between showing a pass and the follow-up message 0 that resumes play.
	 */
	private static final int BID_PAUSE_MS = 800;

	private EuchreGridView m_view;
	private Button m_undoButton;
	private Button m_menuButton;
	private FaceManager m_faceManager;
	private ImageView[] m_faces;
	private ImageView[] m_faceAnims;
	private ImageView[] m_faceAnims2;
	SoundPool m_soundPool;
	/**
	 * Sound ids from SoundPool.load, indexed 0 piece, 1 swish, 2 shuffle, matching the argument of
	 * playSound.
	 */
	private int[] m_sounds = new int[3];
	private boolean m_soundOn;
	/**
	 * Set when settings are opened, so that the next onResume rebuilds the board from the changed
	 * preferences.
	 */
	private boolean m_settingsShown = false;
	// Moves in the finished match being reviewed; 0 while a match is under way.
	private int m_reviewEnd = 0;

	/**
	 * Per-seat computer settings, reset to strength 15, style 0 and mode 0 for every new match and
	 * handed to setUpNewMatch.
	 */
	private int[] m_AIStrength = new int[4];
	private int[] m_AIStyle = new int[4];
	private int[] m_AIMode = new int[4];

	/**
	 * Every board message is handled here on the main looper, so view and game calls stay on the
	 * UI thread.
	 */
	private final Handler m_handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Message 0 is this class's own delayed follow-up after a pass has been shown.
				case 0:
					checkBoard();
					break;
				// The base view sets viewAccessMode to 1 before posting this, and checkBoard sets
				// it back to 0 once the move is made.
				case GridBaseView3.MESSAGE_ANIMATION_FINISHED:
					m_view.gameSpecificMakeMove(false);
					checkBoard();
					break;
				case EuchreGridView.MESSAGE_EUCHRE_AI_MOVE_FOUND:
					m_view.playAIMove();
					break;
				case EuchreGridView.MESSAGE_EUCHRE_TRUMP_ACCEPTED:
					m_view.startTakeFaceUpAnim();
					break;
				case EuchreGridView.MESSAGE_EUCHRE_BID_MADE_2:
					m_view.playAnimationAfterChosenTrump();
					break;
				case EuchreGridView.MESSAGE_EUCHRE_BID_MADE:
					// every bid that comes this way is a pass: show it a moment, then carry on
					TextView bid = m_view.getLastBidText();
					bid.setText(R.string.pass);
					bid.setVisibility(View.VISIBLE);
					// This pending message is dropped by removeCallbacksAndMessages in
					// restartMatch, onResume after settings, and onDestroy.
					sendEmptyMessageDelayed(0, BID_PAUSE_MS);
					break;
				case EuchreGridView.MESSAGE_EUCHRE_BID_ABANDONED:
					Toast.makeText(EuchreActivity.this, R.string.bid_abandoned, Toast.LENGTH_SHORT).show();
					break;
				case EuchreGridView.MESSAGE_EUCHRE_ILLEGAL_MOVE:
					Toast.makeText(EuchreActivity.this, R.string.illegal_move, Toast.LENGTH_SHORT).show();
					break;
				case EuchreGridView.MESSAGE_EUCHRE_PIECE_SFX:
					playSound(0);
					break;
				case EuchreGridView.MESSAGE_EUCHRE_SWISH_SFX:
					playSound(1);
					break;
				case EuchreGridView.MESSAGE_EUCHRE_SHUFFLE_SFX:
					playSound(2);
					break;
				case EuchreGridView.MESSAGE_EUCHRE_GAME_OVER:
					showResult();
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, because window features cannot be requested once
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		// With false, the XML defaults are written only once, so values the user has changed are
		// kept.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		m_view = findViewById(R.id.board);
		m_undoButton = findViewById(R.id.undo);
		m_menuButton = findViewById(R.id.menu);
		m_faces = images(R.id.face0, R.id.face1, R.id.face2, R.id.face3);
		// Id 0 gives a null entry for seat 0, the person, so index still equals seat.
		m_faceAnims = images(0, R.id.eyes1, R.id.eyes2, R.id.eyes3);
		m_faceAnims2 = images(0, R.id.mouth1, R.id.mouth2, R.id.mouth3);
		m_faceManager = new FaceManager();

		m_soundPool = new SoundPool.Builder().setMaxStreams(3).build();
		m_sounds[0] = m_soundPool.load(this, R.raw.piece, 1);
		m_sounds[1] = m_soundPool.load(this, R.raw.swish, 1);
		m_sounds[2] = m_soundPool.load(this, R.raw.shuffle, 1);

		// Bid codes passed to the board: 0 pass, 1 accept in the first round, 2 in the choose
		// round, 4 go alone.
		findViewById(R.id.passbutton).setOnClickListener(v -> acceptBid(0));
		findViewById(R.id.acceptbutton).setOnClickListener(v -> acceptBid(1));
		findViewById(R.id.ButtonGoAlone1).setOnClickListener(v -> acceptBid(4));
		findViewById(R.id.suit1).setOnClickListener(v -> chooseSuit(EuchreGridView.K_Hearts_Raw));
		findViewById(R.id.suit2).setOnClickListener(v -> chooseSuit(EuchreGridView.K_Clubs_Raw));
		findViewById(R.id.suit3).setOnClickListener(v -> chooseSuit(EuchreGridView.K_Diamonds_Raw));
		findViewById(R.id.suit4).setOnClickListener(v -> chooseSuit(EuchreGridView.K_Spades_Raw));
		findViewById(R.id.passbutton2).setOnClickListener(v -> chooseBid(0));
		findViewById(R.id.acceptbutton2).setOnClickListener(v -> chooseBid(2));
		findViewById(R.id.ButtonGoAlone2).setOnClickListener(v -> chooseBid(4));
		// Undo rewinds only when the board allows it; checkBoard then saves the rewound position
		// and restarts the computer if it is now to move.
		m_undoButton.setOnClickListener(v ->
		{
			if (m_view.IsGameInterruptibleNow())
			{
				m_view.rewindSingleMove(true);
				checkBoard();
			}
		});
		m_menuButton.setOnClickListener(v -> openOptionsMenu());

		startScreen();
	}

	/**
	 * Reads the settings, hands the views to the board, and opens the saved game, or a new match
	 * when there is none or it cannot be replayed. Play starts once the board has been laid out.
	 */
	private void startScreen()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		m_soundOn = prefs.getBoolean("sound", true);
		// card_deck is stored 1-based, so "1" becomes deck 0.
		m_view.initView(m_handler, m_undoButton, m_menuButton, findViewById(R.id.thinking),
				new LinearLayout[] { findViewById(R.id.layout0) }, m_faces,
				images(R.id.dealer0, R.id.dealer1, R.id.dealer2, R.id.dealer3),
				texts(R.id.name0, R.id.name1, R.id.name2, R.id.name3),
				texts(R.id.bid0, R.id.bid1, R.id.bid2, R.id.bid3),
				texts(R.id.tricks0, R.id.tricks1, R.id.tricks2, R.id.tricks3),
				texts(R.id.maker0, R.id.maker1, R.id.maker2, R.id.maker3),
				images(R.id.trumpimg0, R.id.trumpimg1, R.id.trumpimg2, R.id.trumpimg3),
				texts(R.id.score0, R.id.score1), findViewById(R.id.playerboth),
				findViewById(R.id.trump1), findViewById(R.id.trump2),
				findViewById(R.id.trump3), findViewById(R.id.prompt),
				findViewById(R.id.trump4), findViewById(R.id.chosentrump),
				prefs.getBoolean("show_legal", true), prefs.getBoolean("show_winning", true),
				prefs.getBoolean("tap_clear", false), false, 0, Integer.parseInt(prefs.getString("card_deck", "1")) - 1,
				prefs.getBoolean("fast_anim", false), 0, m_soundOn, new int[128]);
		// A match is set up first, so when there is no save file the FileNotFoundException is
		// ignored and this match stands.
		newMatch(0);
		try (FileInputStream in = openFileInput(SAVE_FILE))
		{
			// A failed restore, or a saved game that is already over, is replaced by a fresh
			// match; an IOException or RuntimeException during the read is treated the same way.
			if (!m_view.RestoreSavedGame(in) || m_view.isGameOver())
			{
				newMatch(0);
			}
		}
		catch (FileNotFoundException e)
		{
		}
		catch (IOException | RuntimeException e)
		{
			newMatch(0);
		}
		m_view.unlockBoard();
		// Posted rather than called, so the first save and any computer move come after onCreate
		// returns.
		m_view.post(this::checkBoard);
	}

	// The rules are read afresh for every new match.
	private void newMatch(int opponentMode)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		for (int i = 0; i < 4; i++)
		{
			m_AIStrength[i] = 15;
			m_AIStyle[i] = 0;
			m_AIMode[i] = 0;
		}
		m_reviewEnd = 0;
		// opponentMode is 0 for a normal match and -1 for a demo; boolean rules are passed as 1 or
		// 0, and target_score is parsed from its string, "10" by default.
		m_view.setUpNewMatch(opponentMode, m_AIStrength, m_AIStyle, m_AIMode, prefs.getBoolean("stick_dealer", false) ? 1 : 0,
				Integer.parseInt(prefs.getString("target_score", "10")), prefs.getBoolean("canadian_loner", false) ? 1 : 0,
				prefs.getBoolean("turn_it_up", true) ? 1 : 0);
	}

	private void restartMatch(int opponentMode)
	{
		// Queued messages belong to the old match, and a running search is stopped before the
		// match is replaced.
		m_handler.removeCallbacksAndMessages(null);
		if (m_view.isAIThinking())
		{
			m_view.abandonAISearch();
		}
		// Stops any animation without its end step, so no MESSAGE_ANIMATION_FINISHED arrives for a
		// move of the old match.
		m_view.clearAllDraggingAndAnimation();
		newMatch(opponentMode);
		m_view.unlockBoard();
		m_view.reInitViewMidGame(false, true);
		checkBoard();
	}

	// The board takes input again and the settled game is saved; the computer moves when it is
	// its turn.
	private void checkBoard()
	{
		// Reopens the board to input after the base view set viewAccessMode to 1 before posting
		// its animation message.
		m_view.viewAccessMode = 0;
		m_view.refreshBoardState(false);
		saveGame();
		// The isAIThinking check keeps a second search from starting when checkBoard runs again
		// while one is under way.
		if (!m_view.isGameOver() && m_view.isAIMove() && !m_view.isAIThinking())
		{
			m_view.findAIMove(false);
		}
	}

	// Bid buttons act only on the person's turn; the panel goes at once so a bid is made once.
	private boolean canBid(int stage)
	{
		// Each panel answers only in its own stage: acceptBid in EStageTrumpAccept, chooseBid in
		// EStageTrumpChoose.
		if ((m_view.viewAccessMode != 0) || m_view.isBoardLocked() || !m_view.isHumanMove() || (m_view.eng_getGameStage() != stage))
		{
			return false;
		}
		// A hint search still running is stopped before the person's bid is played.
		if (m_view.isHintThinkingInProgress())
		{
			m_view.abandonAISearch();
		}
		findViewById(R.id.trump1).setVisibility(View.INVISIBLE);
		findViewById(R.id.trump2).setVisibility(View.INVISIBLE);
		return true;
	}

	private void acceptBid(int bid)
	{
		if (canBid(EuchreGridView.EStageTrumpAccept))
		{
			m_view.playTrumpAcceptMove(bid);
		}
	}

	private void chooseBid(int bid)
	{
		if (canBid(EuchreGridView.EStageTrumpChoose))
		{
			// Uses the suit last recorded by chooseSuit.
			m_view.playTrumpChooseMove(bid, m_view.m_SelectedSuit);
		}
	}

	private void chooseSuit(int suit)
	{
		// Picking a suit only records it and redraws, so it can be changed any number of times
		// before a bid button is pressed.
		if ((m_view.viewAccessMode == 0) && m_view.isHumanMove() && (m_view.eng_getGameStage() == EuchreGridView.EStageTrumpChoose))
		{
			m_view.setTrumpChooseSuit(suit);
			m_view.refreshBoardState(false);
		}
	}

	private void playSound(int which)
	{
		if (m_soundOn)
		{
			// Full volume on both channels, priority 0, no loop, normal rate.
			m_soundPool.play(m_sounds[which], 1f, 1f, 0, 0, 1f);
		}
	}

	/**
	 * The match is over: the result, then a new match or a look back over the finished one.
	 */
	private void showResult()
	{
		// Draw is the fallback: in a demo, winner 0 gives team02_won, 1 gives team13_won, and
		// anything else is a draw.
		int result = R.string.user_draw;
		if (m_view.isDemo())
		{
			int winner = m_view.getWinner();
			result = (winner == 0) ? R.string.team02_won : ((winner == 1) ? R.string.team13_won : R.string.user_draw);
		}
		else if (m_view.userWonVsAI())
		{
			result = R.string.user_won;
		}
		else if (m_view.userLostVsAI())
		{
			result = R.string.user_lost;
		}
		// Example: a match ending at move 57 can be reviewed at positions 0 to 57, and m_reviewEnd
		// above zero also stops saving.
		m_reviewEnd = m_view.eng_getCurrentMoveInHistory();
		// Not cancelable, so the player must choose either a new match or the review.
		new AlertDialog.Builder(this).setMessage(result).setCancelable(false)
				.setPositiveButton(R.string.menu_new, (d, w) -> restartMatch(0))
				.setNegativeButton(R.string.review, (d, w) -> enableMenu())
				.show();
	}

	// The board keeps the menu off once the match is over; review needs it.
	private void enableMenu()
	{
		m_menuButton.clearAnimation();
		m_menuButton.setEnabled(true);
	}

	private void review(int step)
	{
		// Example: at move 57, forward gives 58, which is past m_reviewEnd and ignored; at move 0,
		// back gives -1, which is also ignored.
		int move = m_view.eng_getCurrentMoveInHistory() + step;
		if ((m_reviewEnd > 0) && (move >= 0) && (move <= m_reviewEnd))
		{
			m_view.repositionGameInReview(move);
			enableMenu();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.options, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Called before each showing, so hint availability and the review items track the current
		// state.
		menu.findItem(R.id.menu_hint).setEnabled(m_view.isMoveValidForHint());
		menu.findItem(R.id.menu_back).setVisible(m_reviewEnd > 0);
		menu.findItem(R.id.menu_forward).setVisible(m_reviewEnd > 0);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		final int id = item.getItemId();
		if (id == R.id.menu_new)
		{
			restartMatch(0);
		}
		else if (id == R.id.menu_demo)
		{
			restartMatch(-1);
		}
		else if (id == R.id.menu_hint)
		{
			if (m_view.isMoveValidForHint() && !m_view.isAIThinking())
			{
				m_view.findAIMove(true);
			}
		}
		else if (id == R.id.menu_back)
		{
			review(-1);
		}
		else if (id == R.id.menu_forward)
		{
			review(1);
		}
		else if (id == R.id.menu_settings)
		{
			// The flag is set before leaving, so onResume knows to rebuild.
			m_settingsShown = true;
			startActivity(new Intent(this, EuchreSettings.class));
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Back from the settings: the board starts again with the new display settings and the
		// game saved on the way out.
		if (m_settingsShown)
		{
			m_settingsShown = false;
			// Messages queued for the board before the rebuild are dropped.
			m_handler.removeCallbacksAndMessages(null);
			m_view.cleanUpGridBaseView();
			startScreen();
			m_view.reInitViewMidGame(false, true);
		}
		// Face animation is set up again on every resume and its timer started; onPause stops the
		// timer.
		m_faceManager.initPlayerAnimations(m_view, FACE_SETS, m_faces, m_faceAnims, m_faceAnims2);
		m_faceManager.startAnimateFacesTimer();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		m_faceManager.stopAnimateFacesTimer();
		// Saves on the way out, which is the file startScreen reads when returning from settings
		// or on the next start.
		saveGame();
	}

	// Written only while the board is settled, so leaving during an animation keeps the last
	// settled position. A finished match is not kept: the next start opens a new one.
	private void saveGame()
	{
		// During review, m_reviewEnd above zero, the file is deleted too, so the next start opens
		// a new match.
		if (m_view.isGameOver() || (m_reviewEnd > 0))
		{
			deleteFile(SAVE_FILE);
		}
		else if (m_view.IsGameSavableNow())
		{
			try (FileOutputStream out = openFileOutput(SAVE_FILE, MODE_PRIVATE))
			{
				// A failed write removes the file rather than leave one that startScreen could not
				// replay.
				if (!m_view.SaveCurrentGame(out))
				{
					deleteFile(SAVE_FILE);
				}
			}
			catch (IOException e)
			{
				deleteFile(SAVE_FILE);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// Pending messages are dropped before the view is cleaned up, so none reach it afterwards;
		// the sound pool is then released.
		m_handler.removeCallbacksAndMessages(null);
		m_view.cleanUpGridBaseView();
		m_soundPool.release();
		super.onDestroy();
	}

	private ImageView[] images(int... ids)
	{
		ImageView[] views = new ImageView[ids.length];
		for (int i = 0; i < ids.length; i++)
		{
			views[i] = (ids[i] == 0) ? null : findViewById(ids[i]);
		}
		return views;
	}

	/**
	 * Unlike images, every id here must be a real view id.
	 */
	private TextView[] texts(int... ids)
	{
		TextView[] views = new TextView[ids.length];
		for (int i = 0; i < ids.length; i++)
		{
			views[i] = findViewById(ids[i]);
		}
		return views;
	}
}
