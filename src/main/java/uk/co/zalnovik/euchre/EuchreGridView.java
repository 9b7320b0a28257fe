/*
 * Runs a four-seat Euchre table as an Android view. It connects a native rules and AI engine,
 * reached through the eng_ methods, with the square-based drawing and animation of GridBaseView3.
 * Touches go through selectPieceFromPointer, gameSpecificDragFunction and gameSpecificFinishDrag,
 * which pick a card and start a card-move animation. AI searches run on a background thread
 * started by findAIMove; when a search finishes it posts MESSAGE_EUCHRE_AI_MOVE_FOUND, and
 * playAIMove reads the chosen move back from the engine. Each move is animated in steps through
 * gameSpecificGetNextAnimation and then committed by gameSpecificMakeMove, and refreshBoardState
 * rebuilds every card image and bidding control from the engine's state. The step methods share
 * m_animateMoveInfo, a set of per-step done flags and viewAccessMode, and the AI thread shares the
 * volatile flags; saving stores the settings and the move list, and restoring replays those moves
 * into a fresh engine game.
 */
package uk.co.zalnovik.euchre;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import uk.co.zalnovik.fireballUI.GridBaseView3;
import uk.co.zalnovik.fireballUI.GridSquareBase;

/**
 * Squares are addressed by fixed IDs. Hand cards use 0..14, the table slots use 100..103 (102 also
 * holds the deck and face-up card during bidding), and 200..203 sit just off each edge for each
 * seat. 400s and 600s are extra deal-packet cards, 302 is the card under the deck, 303 is off the
 * top-right corner, and 999 is a point off the left edge. A face-up card is drawn as a backdrop
 * floater whose floaterTypeID is the card id plus the face as the extra image; a face-down card is
 * a card-back floater with no extra image.
 */
public class EuchreGridView extends GridBaseView3 
{
	public EuchreGridView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	public EuchreGridView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}	

	/**
	 * Message codes posted to the activity handler. cleanUpGridBaseView removes each one by value,
	 * so any new code must also be added to that list or it can still arrive after cleanup.
	 */
	public static final int MESSAGE_EUCHRE_GAME_OVER = 101;
	public static final int MESSAGE_EUCHRE_MATCH_OVER = 102;
	public static final int MESSAGE_EUCHRE_PIECE_SFX = 103;
	public static final int MESSAGE_EUCHRE_READY_FOR_ACTION = 104;
	public static final int MESSAGE_EUCHRE_AI_MOVE_FOUND = 105;
	public static final int MESSAGE_EUCHRE_SWISH_SFX = 106;
	public static final int MESSAGE_EUCHRE_ILLEGAL_MOVE = 107;
	public static final int MESSAGE_EUCHRE_BID_MADE = 108;
	public static final int MESSAGE_EUCHRE_BID_MADE_2 = 109;
	public static final int MESSAGE_EUCHRE_BID_ABANDONED = 110;	
	public static final int MESSAGE_EUCHRE_SHUFFLE_SFX = 111;
	public static final int MESSAGE_EUCHRE_TRUMP_ACCEPTED = 112;
	
	/**
	 * Written as the first byte of a save. RestoreSavedGame refuses only a higher number, so a
	 * change to the save layout needs a higher number here and a matching branch in the reader.
	 */
	public static final byte SAVE_VERSION_NUMBER_GAME = 1;
	
	/**
	 * Pass 0 of onDraw, which draws card shadows before any card so that cards cover them. The
	 * first loop handles resting cards at their fixed rotation and floater alpha. The second
	 * handles animated cards with their live rotation and scale. Both loops offset each shadow by
	 * m_shadowShift down and right from the card.
	 */
	public void DrawDropShadows(Canvas c)
	{
    	// Only squares that show a floater get a shadow, so empty hand slots and cleared table
    	// slots cast none.
    	for (int i = 0; i < importantSquares.length; i++)
    	{
    		if (importantSquares[i].floaterImageID >= 0)
    		{
	    		if (!importantSquares[i].beingAnimated)
				{    			    
			         if (importantSquares[i].floaterRotation_Fixed != 0)
			         {
						 // The rotation pivots on the card's centre, including any drag shift.
						 // save and restore are used only when a rotation is applied, so the
						 // transform cannot leak into the next square's draw.
						 c.save();
						 c.rotate(importantSquares[i].floaterRotation_Fixed, importantSquares[i].posX + importantSquares[i].floaterShiftX + importantSquares[i].sizeX / 2, importantSquares[i].posY + importantSquares[i].floaterShiftY + importantSquares[i].sizeY / 2);
			         }    			    
	    			mPaint.setAlpha(importantSquares[i].floaterAlpha);    	
	    	        c.drawBitmap(mBitmapArray[mShadowImage], importantSquares[i].posX + importantSquares[i].floaterShiftX + m_shadowShift, importantSquares[i].posY + importantSquares[i].floaterShiftY + m_shadowShift, mPaint);
	    			if (importantSquares[i].floaterRotation_Fixed != 0)
	    			{
	    				c.restore(); 
	    			}
				}    			
	    	}
    	}
    	
    	// Animated cards get their shadows in a separate loop after all resting ones, so a moving
    	// card's shadow is never hidden under a resting card's shadow.
    	for (int i = 0; i < importantSquares.length; i++)
    	{
    		if (importantSquares[i].floaterImageID >= 0)
    		{    		
	    		if (importantSquares[i].beingAnimated)
				{    			    		    	
			         // save is taken only when some transform is needed. The restore below is
			         // guarded by exactly the same condition, so saves and restores stay paired.
			         if (importantSquares[i].floaterRotation != 0 || importantSquares[i].scaleX != 1 || importantSquares[i].scaleY != 1)
			         {
			        	 c.save();
				         if (importantSquares[i].floaterRotation != 0)
				         {
				        	c.rotate(importantSquares[i].floaterRotation, importantSquares[i].posX + importantSquares[i].floaterShiftX + importantSquares[i].sizeX / 2, importantSquares[i].posY + importantSquares[i].floaterShiftY + importantSquares[i].sizeY / 2);			        	 
				         }	         
				         if (importantSquares[i].scaleX != 1 || importantSquares[i].scaleY != 1)
				         {
				        	 // The scale pivot is the centre of the shadow bitmap, which is
				        	 // shifted by m_shadowShift. The shadow therefore grows around its own
				        	 // centre and not around the card's.
				        	 c.scale(importantSquares[i].scaleX, importantSquares[i].scaleY, importantSquares[i].posX + importantSquares[i].floaterShiftX + m_shadowShift + importantSquares[i].sizeX / 2, importantSquares[i].posY + importantSquares[i].floaterShiftY + m_shadowShift + importantSquares[i].sizeY / 2);			        	 
				         }
			         }    			    
			         c.drawBitmap(mBitmapArray[mShadowImage], importantSquares[i].posX + importantSquares[i].floaterShiftX + m_shadowShift, importantSquares[i].posY + importantSquares[i].floaterShiftY + m_shadowShift, mPaint);			         
	    			if (importantSquares[i].floaterRotation != 0 || importantSquares[i].scaleX != 1 || importantSquares[i].scaleY != 1)
	    			{
	    				c.restore(); 
	    			}
				}
	    	}
    	}    	
	}
	/**
	 * Requires transition mode 0, an unlocked board and no running AI search.
	 * updateUndoAndMenuButtons combines it with isHumanMove to decide whether undo and menu are
	 * enabled.
	 */
	public boolean IsGameInterruptibleNow()
	{
		return (viewAccessMode == 0) && !isBoardLocked() && !isAIThinking();
	}
	/**
	 * Checks only the transition mode, so a save can be taken while the board is locked or an AI
	 * search is running.
	 */
	public boolean IsGameSavableNow()
	{
		return (viewAccessMode == 0);		
	}	
	/**
	 * Reads the exact layout SaveCurrentGame writes. That is a version byte, then 16 per-seat
	 * ints, 8 setting ints, 50 hands of four ints, a move count and the move bytes; every int is 4
	 * big-endian bytes. The engine state is not stored but rebuilt: a new game is seeded from the
	 * saved seed and dealer, and each saved move is replayed, so any move the engine rejects makes
	 * the restore fail. Fields are assigned as they are read, so a false return can leave settings
	 * already replaced.
	 */
	public boolean RestoreSavedGame(FileInputStream openFileStream)
	{
		try
		{			
			byte[] bData = new byte[4];
			byte[] bDataByte = new byte[1];
			bDataByte[0] = 0;
			
			// The version byte comes first. Files with a version at or below
			// SAVE_VERSION_NUMBER_GAME are read with the current layout.
			openFileStream.read(bDataByte);
			if (bDataByte[0] > SAVE_VERSION_NUMBER_GAME)
			{
				return false;
			}
			
			openFileStream.read(bData);
			// The four seat types, then the four AI strengths, styles and modes, are read in seat
			// order 0..3, matching the write order.
			m_playerType[0] = byteArrayToInt(bData);			
			openFileStream.read(bData);
			m_playerType[1] = byteArrayToInt(bData);			
			openFileStream.read(bData);
			m_playerType[2] = byteArrayToInt(bData);			
			openFileStream.read(bData);
			m_playerType[3] = byteArrayToInt(bData);

			openFileStream.read(bData);
			m_AIStrength[0] = byteArrayToInt(bData);			
			openFileStream.read(bData);
			m_AIStrength[1] = byteArrayToInt(bData);			
			openFileStream.read(bData);
			m_AIStrength[2] = byteArrayToInt(bData);			
			openFileStream.read(bData);
			m_AIStrength[3] = byteArrayToInt(bData);
			
			openFileStream.read(bData);
			m_AIStyle[0] = byteArrayToInt(bData);			
			openFileStream.read(bData);
			m_AIStyle[1] = byteArrayToInt(bData);			
			openFileStream.read(bData);
			m_AIStyle[2] = byteArrayToInt(bData);			
			openFileStream.read(bData);
			m_AIStyle[3] = byteArrayToInt(bData);

			openFileStream.read(bData);
			m_AIMode[0] = byteArrayToInt(bData);			
			openFileStream.read(bData);
			m_AIMode[1] = byteArrayToInt(bData);			
			openFileStream.read(bData);
			m_AIMode[2] = byteArrayToInt(bData);			
			openFileStream.read(bData);
			m_AIMode[3] = byteArrayToInt(bData);
			
			openFileStream.read(bData);
			m_rules = byteArrayToInt(bData);
			openFileStream.read(bData);
			// The seed must come back exactly: setUpNewGame hands it to the engine, and the
			// replayed moves only match the deals that this seed produces.
			m_seed = byteArrayToInt(bData);
			openFileStream.read(bData);
			m_Dealer = byteArrayToInt(bData);
			openFileStream.read(bData);
			m_StickTheDealer = byteArrayToInt(bData);
			openFileStream.read(bData);
			m_TargetScore = byteArrayToInt(bData);
			openFileStream.read(bData);
			m_CanadianLoner = byteArrayToInt(bData);
			openFileStream.read(bData);
			m_TurnItUpTheDealer = byteArrayToInt(bData);
			openFileStream.read(bData);
			m_jokers = byteArrayToInt(bData);
			
			// Exactly 50 hand slots are read, matching the array sizes and the loop in
			// SaveCurrentGame. Unused slots hold -1 as written by setUpNewMatch.
			for (int i = 0; i < 50; i++)
			{
				openFileStream.read(bData);
				m_team1Scores[i] = byteArrayToInt(bData);
				openFileStream.read(bData);
				m_team2Scores[i] = byteArrayToInt(bData);
				openFileStream.read(bData);
				m_team1Stances[i] = byteArrayToInt(bData);
				openFileStream.read(bData);
				m_team2Stances[i] = byteArrayToInt(bData);
			}
			
			// players
			if ((m_playerType[0] < 0) || (m_playerType[1]) < 0 || (m_playerType[0] > 1) || (m_playerType[1] > 1) || (m_playerType[2] < 0) || (m_playerType[3]) < 0 || (m_playerType[2] > 1) || (m_playerType[3] > 1))
			{
				// Reached when any seat type is outside 0..1, that is, neither PLAYER_HUMAN nor
				// PLAYER_CPU.
				return false;
			}
			
			openFileStream.read(bData);
			// The number of 4-byte move records that follow.
			int iMovesInHistory = byteArrayToInt(bData);
			
			if (iMovesInHistory < 0)
			{			
				return false;
			}
			
    		// check this number is legitimate
    		if (iMovesInHistory > 22000)
    		{
    			return false;
    		}
    		
			// With a zero count the move buffer is not read at all. This mirrors SaveCurrentGame,
			// which writes the buffer only when there is at least one move.
			if (iMovesInHistory > 0)
			{
				// read fills up to the whole mMoveHistory buffer (4 × 4000 bytes from initView),
				// because the writer also dumps the whole buffer. Only the first iMovesInHistory
				// records are replayed.
				openFileStream.read(mMoveHistory);
			}
			
			// Starts the engine from the saved seed, dealer and rule settings, which were already
			// loaded into the fields read by setUpNewGame.
			setUpNewGame(m_seed);

        	// Record z sits at bytes z*4..z*4+3, in the same order as m_animateMoveInfo. For
        	// example, record 2 uses bytes 8 to 11.
        	for (int z = 0; z < iMovesInHistory; z++)
        	{
        		mMoveData[0] = mMoveHistory[z * 4 + 0];
        		mMoveData[1] = mMoveHistory[z * 4 + 1];
        		mMoveData[2] = mMoveHistory[z * 4 + 2];
        		mMoveData[3] = mMoveHistory[z * 4 + 3];

        		if (eng_playUserMove(mMoveData) == false)
        		{
        			return false;
        		}
        	}        	
        	// The stats are read only for the log line; m_EngineStats is not updated here.
        	int[] engineStats = eng_getEngineStats();
    		Log.i("AI","-------- after match restore stats " + String.valueOf(engineStats[0]) + "," + String.valueOf(engineStats[1]));
			mPieceSelected = false;
			
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}	
	
	/**
	 * Writes the layout RestoreSavedGame reads. Any field added here must be added there at the
	 * same position. Only moves up to the engine's current history position are stored, so moves
	 * past that point, as left after an undo, are not saved.
	 */
	public boolean SaveCurrentGame(FileOutputStream openFileStream)
	{
		try
		{
			// first byte is version Number
			openFileStream.write(SAVE_VERSION_NUMBER_GAME);		
			
			// Each int becomes 4 big-endian bytes through intToByteArray.
			openFileStream.write(intToByteArray(m_playerType[0]));
			openFileStream.write(intToByteArray(m_playerType[1]));
			openFileStream.write(intToByteArray(m_playerType[2]));
			openFileStream.write(intToByteArray(m_playerType[3]));
			
			openFileStream.write(intToByteArray(m_AIStrength[0]));
			openFileStream.write(intToByteArray(m_AIStrength[1]));
			openFileStream.write(intToByteArray(m_AIStrength[2]));
			openFileStream.write(intToByteArray(m_AIStrength[3]));
			
			openFileStream.write(intToByteArray(m_AIStyle[0]));
			openFileStream.write(intToByteArray(m_AIStyle[1]));
			openFileStream.write(intToByteArray(m_AIStyle[2]));
			openFileStream.write(intToByteArray(m_AIStyle[3]));
			
			openFileStream.write(intToByteArray(m_AIMode[0]));
			openFileStream.write(intToByteArray(m_AIMode[1]));
			openFileStream.write(intToByteArray(m_AIMode[2]));
			openFileStream.write(intToByteArray(m_AIMode[3]));			
			
			openFileStream.write(intToByteArray(m_rules));
			openFileStream.write(intToByteArray(m_seed));
			openFileStream.write(intToByteArray(m_Dealer));						
			openFileStream.write(intToByteArray(m_StickTheDealer));
			openFileStream.write(intToByteArray(m_TargetScore));
			openFileStream.write(intToByteArray(m_CanadianLoner));
			openFileStream.write(intToByteArray(m_TurnItUpTheDealer));
			openFileStream.write(intToByteArray(m_jokers));
			
			for (int i = 0; i < 50; i++)
			{
				openFileStream.write(intToByteArray(m_team1Scores[i]));
				openFileStream.write(intToByteArray(m_team2Scores[i]));
				openFileStream.write(intToByteArray(m_team1Stances[i]));
				openFileStream.write(intToByteArray(m_team2Stances[i]));
			}
			
			// The current position in the history, not eng_getTotalMovesInHistory, decides how
			// many moves are saved.
			int iMovesInHistory = eng_getCurrentMoveInHistory();
			
			openFileStream.write(intToByteArray(iMovesInHistory));
			
        	// Each move field is narrowed to a byte. mMoveData is pointed at the array the engine
        	// returns rather than having values copied into it.
        	for (int i = 0; i < iMovesInHistory; i++)
        	{
        		mMoveData = eng_getMoveFromHistory(i);
        		mMoveHistory[i * 4 + 0] = (byte)mMoveData[0];
        		mMoveHistory[i * 4 + 1] = (byte)mMoveData[1];
        		mMoveHistory[i * 4 + 2] = (byte)mMoveData[2];
        		mMoveHistory[i * 4 + 3] = (byte)mMoveData[3];
        	}
        	// The whole buffer is written, not just iMovesInHistory*4 bytes. The reader relies on
        	// this and reads the full buffer back.
        	if (eng_getCurrentMoveInHistory() > 0)
        	{
        		openFileStream.write(mMoveHistory);
        	}   		
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;			
	}		

	/**
	 * Sets the flag the search thread checks between steps. When the thread stops it skips posting
	 * MESSAGE_EUCHRE_AI_MOVE_FOUND because this flag is set, so the abandoned result is never
	 * played.
	 */
	public void abandonAISearch()
	{
		m_abandonSearch = true;
		
		// The thinking animation is stopped and hidden straight away, without waiting for the
		// thread to notice the flag.
		if (m_thinkingAnim != null)
		{
			AnimationDrawable thinkingAnim = (AnimationDrawable) m_thinkingAnim.getDrawable();
        	if (thinkingAnim != null)
        	{
        		thinkingAnim.stop();        	 
        		m_thinkingAnim.setVisibility(View.INVISIBLE);
        	}
		}			
	}
	
	/**
	 * Tears the view down: animations, handler work and bitmaps first, then the AI thread, then
	 * queued messages and button references.
	 */
	@Override
	public void cleanUpGridBaseView()
	{		
		clearAllDraggingAndAnimation();		
		handlerCleanUp();
    	clearAllBitmaps();

		// forceAIStop makes the search loop break at its next check, and the thread is also
		// interrupted. The field is cleared before interrupt, so later calls see no running
		// thread.
		if (m_currentAIThread != null)
    	{    		
    		forceAIStop();
    		Thread aiThread = m_currentAIThread;
    		m_currentAIThread = null;
    		aiThread.interrupt();
    		m_aiThinking = false;
    	}		
    	// Removes the base codes 0, 1, 2, 3, 5 and 8 and every Euchre code, so no stale move or
    	// sound message runs against a dismantled view.
    	if (mActivityHandler != null)
    	{
    		mActivityHandler.removeMessages(0);
    		mActivityHandler.removeMessages(1);
    		mActivityHandler.removeMessages(2);
    		mActivityHandler.removeMessages(3);
    		mActivityHandler.removeMessages(5);
    		mActivityHandler.removeMessages(8);
    		
    		mActivityHandler.removeMessages(MESSAGE_EUCHRE_GAME_OVER);
    		mActivityHandler.removeMessages(MESSAGE_EUCHRE_MATCH_OVER);
    		mActivityHandler.removeMessages(MESSAGE_EUCHRE_PIECE_SFX);
    		mActivityHandler.removeMessages(MESSAGE_EUCHRE_READY_FOR_ACTION);
    		mActivityHandler.removeMessages(MESSAGE_EUCHRE_AI_MOVE_FOUND);
    		mActivityHandler.removeMessages(MESSAGE_EUCHRE_SWISH_SFX);
    		mActivityHandler.removeMessages(MESSAGE_EUCHRE_ILLEGAL_MOVE);
    		mActivityHandler.removeMessages(MESSAGE_EUCHRE_BID_MADE);
    		mActivityHandler.removeMessages(MESSAGE_EUCHRE_BID_MADE_2);
    		mActivityHandler.removeMessages(MESSAGE_EUCHRE_BID_ABANDONED);
    		mActivityHandler.removeMessages(MESSAGE_EUCHRE_SHUFFLE_SFX);
    		mActivityHandler.removeMessages(MESSAGE_EUCHRE_TRUMP_ACCEPTED);
		}    	
    	// A search thread that finishes later copies mActivityHandler into a local first, so once
    	// this is null it posts nothing.
    	mActivityHandler = null;
    	
    	m_menuButton = null;
    	m_undoButton = null;
    	m_endMoveButton = null;
	}	
	
	/**
	 * Counts entries above 0 in the first m_maxCards (15) slots of the engine's hand array. Slots
	 * holding 0 or -1 count as empty.
	 */
	public int countCards(int target)
	{
		int[] cards = eng_getHandCards(target);
		int total = 0;		
		for (int i = 0; i < m_maxCards; i++)
		{
			if (cards[i] > 0)
			{
				total++;
			}
		}
		return total;
	}
	
	/**
	 * A search time in milliseconds. A search over a 13-card hand that takes longer than this
	 * raises mSpeedUpAI, which lowers the strength used by later searches.
	 */
	public static final int AI_SPEED_THRESHOLD = 450;
	
	/**
	 * Starts an asynchronous AI search and returns true, or returns false when it is a human turn
	 * and no hint was requested. The result is not returned here; it arrives as a handler message
	 * once the thread finishes.
	 */
	public boolean findAIMove(boolean hintMode)
	{
		// This test simplifies to isAIMove() || hintMode: it runs for every AI turn and for every
		// hint request.
		if (isAIMove() || (hintMode && isAIMove() == false))
		{
			mHighlightedID = -1;
			m_hintSquare1 = -1;
	    	m_hintSquare2 = -1;
			mPieceSelected = false;
			m_animateMoveType = ANIMATION_TYPE_STANDARD;
			
			// Hints always use level 28, style 384 and mode 5. Real AI turns use the current
			// seat's configured strength, style and mode.
			final int iHintThinkingTime = 28;
		    int iLevel = hintMode ? iHintThinkingTime : m_AIStrength[eng_getCurrentPlayer()];
		    final int iStyle = hintMode ? 384 : m_AIStyle[eng_getCurrentPlayer()];
		    final int iMode = hintMode ? 5 : m_AIMode[eng_getCurrentPlayer()];
		    
		    if (hintMode)
		    {
		    	m_animateMoveType = ANIMATION_TYPE_HINT;
		    }	    
		    if (!hintMode)
			{
				// Speed-up only lowers the top levels, never below 25. Level 30 with mSpeedUpAI 2
				// gives 28 − 2 = 26. Level 27 with mSpeedUpAI 3 gives 26 − 3 = 23, which is raised
				// to 25. Levels below 26 are untouched.
				if (mSpeedUpAI > 0)
				{
					if (iLevel >= iHintThinkingTime)
					{
						int iNewSpeed = iHintThinkingTime - mSpeedUpAI;
						if (iNewSpeed < 25)
						{
							iNewSpeed = 25;
						}
						iLevel = iNewSpeed;
					}
					else if (iLevel >= iHintThinkingTime - 2)
					{
						int iNewSpeed = iHintThinkingTime - 2 - mSpeedUpAI;
						if (iNewSpeed < 25)
						{
							iNewSpeed = 25;
						}
						iLevel = iNewSpeed;
					}
				}
			    // Records the strength actually used for seats 1 to 3 only.
			    if (eng_getCurrentPlayer() != 0)
			    {
			    	mLastAIStrengthUsed = iLevel;
			    }
			}
			
			// The view is not focusable while the search runs; playAIMove makes it focusable again
			// outside demo and inactive boards.
			setFocusable(false);
			
			// The thinking indicator is shown only for searches at level 10 or more during trick
			// play. stop is called before start so that the frame animation restarts from its
			// first frame.
			if ((m_thinkingAnim != null) && (iLevel >= 10) && (eng_getGameStage() == EStageTrickPlay))
			{
				m_thinkingAnim.setVisibility(View.VISIBLE);				
				AnimationDrawable thinkingAnim = (AnimationDrawable) m_thinkingAnim.getDrawable();
	        	if (thinkingAnim != null)
	        	{
	        		thinkingAnim.stop();	        	 
	        		thinkingAnim.start();
	        	}
	    	}
			
			// Both the card count and the level are fixed before the thread starts, so the thread
			// works with values captured at launch.
			final int iCardCount = countCards(eng_getCurrentPlayer());
			final int iFinalLevel = iLevel;
			                
			// The flags are reset before the thread starts, so a stop or abandon asked for
			// before the thread runs is not lost.
			m_aiThinking = true;
			m_aiForceStop = false;
			m_abandonSearch = false;
			// The search runs in steps. After the start call, the continue call is repeated until
			// it returns true, and the stop and abandon flags are checked between steps, so a stop
			// only takes effect after the current step returns.
			m_currentAIThread = new Thread()
			{
				public void run() 
		        {
	            	long lStartTime = SystemClock.uptimeMillis();
	            	eng_generateAIMove_Start(iFinalLevel, iStyle, iMode);

            		while (!eng_generateAIMove_Continue())
            		{
            			if (m_aiForceStop)
            			{
            				break;
            			}
            			if (m_abandonSearch)
            			{
            				break;
            			}
            		}
            		
            		long lEndTime = SystemClock.uptimeMillis();
            		
            		// Only a search over a 13-card hand adjusts the speed-up. A slow one raises
            		// mSpeedUpAI by one, up to 3; playAIMove lowers it by one on each deal.
            		if (iCardCount == 13)
            		{
            			if (lEndTime - lStartTime > AI_SPEED_THRESHOLD)
            			{
            				mSpeedUpAI++;
            				if (mSpeedUpAI > 3)
            				{
            					mSpeedUpAI = 3;
            				}            				
            			}
            		}
            		
	            	// AI has found a move
	                m_aiThinking = false;
	                m_aiForceStop = false;
	                
	            	// The handler is read once into a local, so cleanup nulling the field cannot
	            	// cause a null dereference between the check and the send.
	            	Handler handler = mActivityHandler;
	            	if (handler != null)
	            	{
	            		// An abandoned search posts nothing. The flag is then reset so the next
	            		// search starts clean.
	            		if (m_abandonSearch == false)
	            		{
	            			handler.sendMessage(handler.obtainMessage(MESSAGE_EUCHRE_AI_MOVE_FOUND));
	            		}
	            	}
	            	m_abandonSearch = false;
	            	
		        }  
			};			
			m_currentAIThread.start();

			return true;
		}
		return false;
	}
	/**
	 * Sets the flag the search loop checks between steps. Unlike abandonAISearch, the thread still
	 * posts its result.
	 */
	public void forceAIStop()
	{
		m_aiForceStop = true;
	}
	/**
	 * Called while a pointer drags. During a human's trick-play or discard turn it highlights the
	 * card under the pointer. It returns 1 whenever the game is live and the board unlocked, even
	 * when no card stage applies, and 0 when the game is over, the board is locked or the board is
	 * inactive.
	 */
	@Override
	public int gameSpecificDragFunction(short mousePositionX, short mousePositionY)
    {    	
	    if ((isGameOver() == false) && !m_boardLocked)
	    {
    		if (m_inactiveBoard)
    		{
    			return 0;
    		}
	    	int stage = eng_getGameStage();    	
	    	if (((stage == EStageTrickPlay) || (stage == EStageDiscard) ) && (isHumanMove()))
	    	{
	    		GridSquareBase selectedSquare = selectCard(mousePositionX, mousePositionY, false);
	    		if (selectedSquare != null)
	    		{
	    			mHighlightedID = selectedSquare.id;
	    			refreshBoardState(false);	    			
	    		}	    		
	    	}
	    	return 1;
	    }
    	return 0;
	}
	@Override
	public boolean gameSpecificIsLegalDragTarget(int id)
	{
		// Any square is accepted as a drag target; legality is checked only when the drag
		// finishes.
		return true;
	}
	/**
	 * Called when a drag ends. The card under the release point becomes the highlight; if there is
	 * none, an earlier highlight stays. That card is then matched against the engine's legal
	 * moves. It returns 1 when a move animation was started and 0 otherwise.
	 */
	@Override
	public int gameSpecificFinishDrag(short mouseFinishX, short mouseFinishY)
	{
	    if (isGameOver() || m_boardLocked)
	    {
	    	return 0;
	    }
	    else
	    {
	    	if (m_inactiveBoard)
	    	{
	    		return 0;
	    	}
	    	int stage = eng_getGameStage();	    	
	    	if (((stage == EStageTrickPlay) || (stage == EStageDiscard) ) && (isHumanMove()))	    	
	    	{	    	
	    		GridSquareBase selectedSquare = selectCard(mouseFinishX, mouseFinishY, false);	    		
	    		if (selectedSquare != null)
	    		{
	    			mHighlightedID = selectedSquare.id;
	    		}	    		
	    		
	    		// The stage test repeats the outer one, so in this block only the highlight check
	    		// decides.
	    		if ((mHighlightedID != -1) && (((stage == EStageTrickPlay) || (stage == EStageDiscard))))
	    		{
	    			GridSquareBase square = getSquare(mHighlightedID);	    			
					m_currentLegalMoveCount = eng_generateLegalMoves();
		    		
		    		// don't actually do the move until the animation has finished
		    		for (int i = 0; i < m_currentLegalMoveCount; i++)
					{
		    			m_animateMoveInfo = eng_getMoveData(i);
		    			
		    			// A legal move matches on move type and card id (floaterTypeID). A trick
		    			// play flies to table slot 100. A discard flies to the deck square 102
		    			// face down, because backCard is true.
		    			if ((m_animateMoveInfo[0] == EMoveTrickPlay) && (m_animateMoveInfo[1] == square.floaterTypeID))
		    			{
		    				setupCardMoveAnim(false, mHighlightedID, 100, false);
		    				return 1;
		    			}
		    			else if ((m_animateMoveInfo[0] == EMoveDiscard) && (m_animateMoveInfo[1] == square.floaterTypeID ))
		    			{
		    				setupCardMoveAnim(false, mHighlightedID, 102, true);
		    				return 1;
		    			}		    				    			
		    		}
		        	// card choice was invalid
	        		mMoveData = eng_getMoveFromHistory(eng_getCurrentMoveInHistory() - 1); 
	        		mIllegalMoveType = 0;
	        		mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_EUCHRE_ILLEGAL_MOVE));
			    	// reset the highlight
	    			mHighlightedID = -1; 
	    			refreshBoardState(false);    		        	    			
	    		}
	    	}		    	
	    }
	    return 0;
	}
	/**
	 * Called repeatedly by the base class while a move animates. Each branch sets its own done
	 * flag, so every step runs once per move, and returning false ends the chain so
	 * gameSpecificMakeMove can commit. The branches are tested in order, so a move can pass
	 * through several of them over successive calls.
	 */
	@Override
	public boolean gameSpecificGetNextAnimation()
	{
		// for animation setup, returns true if an animation is set up and ready to play
		
		int whoIsIt = eng_getCurrentPlayer();		
		// Under turn-it-up-to-the-dealer (setting 1), an accept is treated as the dealer's, since
		// the dealer takes the face-up card.
		if ((m_animateMoveInfo[0] == EMoveTrumpAccept) && (m_TurnItUpTheDealer == 1))
		{
			whoIsIt = eng_getDealer();
		}
		
		// The first call after playAnimationAfterChosenTrump commits the chosen trump to the
		// engine, re-sorts seat 0's hand and slides each card with the _Reverse call using square
		// 999's position. That is the off-screen point the earlier method sent the cards to.
		if ((m_animateMoveInfo[0] == EMoveTrumpChoose) && !m_ReorderAnimShowDone)
		{
			m_ReorderAnimShowDone = true;
			
			// refreshBoardState places square 999 one card width left of the view on the hand row.
			GridSquareBase tableCardSquare = getSquare(999);			
			eng_playUserMove(m_animateMoveInfo);
			int[] playerHand = getOrderedHand(0);	
			getHandPositions(playerHand);
						
			refreshBoardState(false);
			clearAllDraggingAndAnimation();
			// playerHand ends at the first -1. Each card id is found among the 15 hand squares by
			// floaterTypeID, and ids with no square are skipped.
			for (int y = 0; y < m_maxCards; y++)
			{
				int cardID = playerHand[y];
				if (cardID == -1)
				{
					break;
				}
				
				int cardOnBoard = -1;
				for (int z = 0; z < m_maxCards; z++)
				{
					if (m_cardShortcuts[z].floaterTypeID == cardID)
					{
						cardOnBoard = z;
						break;						
					}
				}				
				if (cardOnBoard != -1)
				{	
					if (y < m_maxCards)
					{
						setBeingAnimated_FromToXY_Reverse(m_cardShortcuts[cardOnBoard].id, tableCardSquare.posX, tableCardSquare.posY);						
					}
				}
			}			
			mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_EUCHRE_PIECE_SFX));			
			m_animateMoveType = ANIMATION_TYPE_STANDARD;
			setupAnimation_Multi_Offset((m_fastAnimation) ? 20 : 40, 10);			
			return true;
		}		
				
		// A deal plays as six packet steps and then one reveal step. It returns false once both
		// are done, and gameSpecificMakeMove then only refreshes.
		if (m_animateMoveInfo[0] == EMoveDeal)
		{
			m_AnimDealShuffleDone = true;
			// Six packets are two rounds to the three seats after the dealer. With dealer 0 the
			// receivers go 1, 2, 3, 1, 2, 3, because setupSubDealAnimation skips the dealer.
			if (m_AnimDealCardsDealt < 6)
			{				
				m_AnimDealCardRevealDone = false;
				setupSubDealAnimation();
				return true;						
			}			
			else if (!m_AnimDealCardRevealDone)
			{					
				// The reveal commits the deal to the engine, then brings seat 0's new hand up from
				// the bottom edge (y = mControlHeight). Each card starts 20 frames after the
				// previous one through frameAnimOffset.
				m_AnimDealCardRevealDone = true;
				eng_playUserMove(m_animateMoveInfo);
				int[] playerHand = getOrderedHand(0);	
				getHandPositions(playerHand);
									
				refreshBoardState(false);
				clearAllDraggingAndAnimation();
					
				int dealInsertIndex = 0; 
				for (int y = 0; y < m_maxCards; y++)
				{					
					int cardID = playerHand[y];
					if (cardID == -1)
					{
						break;
					}
					
					int cardOnBoard = -1;
					for (int z = 0; z < m_maxCards; z++)
					{
						if (m_cardShortcuts[z].floaterTypeID == cardID)
						{
							cardOnBoard = z;
							break;						
						}
					}				
					if (cardOnBoard != -1)
					{	
						if (y < m_maxCards)
						{
							setBeingAnimated_FromToXY_Reverse(m_cardShortcuts[cardOnBoard].id, m_cardPositionsX[y], mControlHeight);    
							getSquare(m_cardShortcuts[cardOnBoard].id).frameAnimOffset = (short) (dealInsertIndex * 20);
							dealInsertIndex++;
						}
					}
				}				
				
				// The dealer's off-screen square is given the face-up card's images and flies to
				// square 102. Square 102 and the under-card 302 are then cleared, so only the
				// moving card is drawn until refreshBoardState lays the deck out again.
				int cardBacksImage = 200 + eng_getDealer();				
				int[] images = cards[m_pieceType];								
				int faceUpCard = eng_getFaceupCard();
				loadFloaterImage(cardBacksImage, cardBackdrops[m_pieceType], (short)faceUpCard, Bitmap.Config.ARGB_4444);																
				loadExtraImage(cardBacksImage, images[faceUpCard], Bitmap.Config.RGB_565);	
				setBeingAnimated_FromTo(cardBacksImage, 102);								
				loadCustomImage(102, -1, Bitmap.Config.RGB_565);
				loadFloaterImage(102, -1, (short)-1, Bitmap.Config.RGB_565);
				loadExtraImage(102, -1, Bitmap.Config.RGB_565);
				
				loadCustomImage(302, -1, Bitmap.Config.RGB_565);
				loadFloaterImage(302, -1, (short)-1, Bitmap.Config.RGB_565);
				loadExtraImage(302, -1, Bitmap.Config.RGB_565);
				
				mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_EUCHRE_PIECE_SFX));
		
				m_animateMoveType = ANIMATION_TYPE_STANDARD;
				setupAnimation_Multi_Offset((m_fastAnimation) ? 20 : 40, 10);			
		
				return true;
			}
		
			// The deal has finished animating, so the chain ends here.
			return false;				
		}
		else if ((m_animateMoveInfo[0] == EMoveDiscard) && (m_animateMoveInfo[3] == 0) && !m_animateHandResetDone)
		{
			// Seat 0's discard. The discarded card's hand square (hand square IDs equal their
			// index) is cleared, the discard is committed, and the remaining cards slide to their
			// re-centred positions. On the next call, the deck-removal branch below runs for the
			// same move.
			for (int i = 0; i < m_maxCards; i++)
			{
				if (m_cardShortcuts[i].floaterTypeID == m_animateMoveInfo[1])
				{
					// clear it
					loadFloaterImage(i, -1, (short) -1, Bitmap.Config.ARGB_4444);																	
					loadExtraImage(i, -1, Bitmap.Config.RGB_565);
					break;
				}
			}
									
			eng_playUserMove(m_animateMoveInfo);
			
			int[] playerHand = getOrderedHand(0);		
			getHandPositions(playerHand);
			
			clearAllDraggingAndAnimation();
			
			for (int y = 0; y < m_maxCards; y++)
			{
				int cardID = playerHand[y];
				if (cardID == -1)
				{
					break;
				}
				
				int cardOnBoard = -1;
				for (int z = 0; z < m_maxCards; z++)
				{
					if (m_cardShortcuts[z].floaterTypeID == cardID)
					{
						cardOnBoard = z;
						break;						
					}
				}				
				if (cardOnBoard != -1)
				{	
					if (y < m_maxCards)
					{
						setBeingAnimated_FromToXY(m_cardShortcuts[cardOnBoard].id, m_cardPositionsX[y], m_cardPositionY);			
					}
				}
			}	

			m_animateMoveType = ANIMATION_TYPE_STANDARD;
			setupAnimation_Multi((m_fastAnimation) ? 10 : 20, 10);							
			m_animateHandResetDone = true;
			
			return true;			
		}
		else if ((m_animateMoveInfo[0] == EMoveTrumpAccept) && (m_animateMoveInfo[2] >= 1) && (whoIsIt == 0))
		{
			// Seat 0's accept. prepareTakeFaceUpCardAnimation has already committed it and stored
			// the new card in mReceivedCards[0]; that card now slides in from the deck square 102.
			// When the flag is already set, nothing else matches and the method returns false.
			if (!m_animateHandResetDone)
			{
				clearAllDraggingAndAnimation();
				
				refreshBoardState(false);
				GridSquareBase dealerCard = getSquare(102);
				for (int i = 0; i < m_maxCards; i++)
				{
					if (m_cardShortcuts[i].floaterTypeID == mReceivedCards[0])
					{			
						setBeingAnimated_FromToXY_Reverse(m_cardShortcuts[i].id, dealerCard.posX, dealerCard.posY);
					}
				}			

				m_animateMoveType = ANIMATION_TYPE_STANDARD;
				setupAnimation_Multi((m_fastAnimation) ? 15 : 30, 10);				
				mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_EUCHRE_SWISH_SFX));
				m_animateHandResetDone = true;
				return true;
			}
		}		
		else if ((m_animateMoveInfo[0] == EMoveTrickPlay) && (m_animateMoveInfo[3] == 0) && !m_animateHandResetDone)
		{
			// Seat 0's trick play. The played card leaves its hand square and is drawn on table
			// slot 100, where the move animation put it. The move is committed, and the rest of
			// the hand closes the gap.
			for (int i = 0; i < m_maxCards; i++)
			{
				if (m_cardShortcuts[i].floaterTypeID == m_animateMoveInfo[1])
				{
					// clear it
					loadFloaterImage(i, -1, (short) -1, Bitmap.Config.ARGB_4444);																	
					loadExtraImage(i, -1, Bitmap.Config.RGB_565);
					break;
				}
			}
						
			int[] images = cards[m_pieceType];							
			loadFloaterImage(100, cardBackdrops[m_pieceType], (short)m_animateMoveInfo[1], Bitmap.Config.ARGB_4444);																
			loadExtraImage(100, images[m_animateMoveInfo[1]], Bitmap.Config.RGB_565);
			
			eng_playUserMove(m_animateMoveInfo);			
			int[] playerHand = getOrderedHand(0);		
			getHandPositions(playerHand);			
			clearAllDraggingAndAnimation();
			
			for (int y = 0; y < m_maxCards; y++)
			{
				int cardID = playerHand[y];
				if (cardID == -1)
				{
					break;
				}
				
				int cardOnBoard = -1;
				for (int z = 0; z < m_maxCards; z++)
				{
					if (m_cardShortcuts[z].floaterTypeID == cardID)
					{
						cardOnBoard = z;
						break;						
					}
				}				
				if (cardOnBoard != -1)
				{	
					if (y < m_maxCards)
					{
						setBeingAnimated_FromToXY(m_cardShortcuts[cardOnBoard].id, m_cardPositionsX[y], m_cardPositionY);			
					}
				}
			}	

			m_animateMoveType = ANIMATION_TYPE_STANDARD;
			setupAnimation_Multi((m_fastAnimation) ? 10 : 20, 10);							
			m_animateHandResetDone = true;
			
			return true;			
		}
		else if ((m_animateMoveInfo[0] == EMoveTrickPlay) && !m_tapToClearTrick && !m_animateHandResetDone)
		{
			// a longer pause when this card completes the trick
			int[] cardsOnTable = eng_getTableCards();
			// Another seat's trick play when tricks clear automatically. The table is read before
			// this move is committed, so three cards present means this card is the fourth. A
			// 100-to-100 auto animation then acts as a pause of 30 rather than 5.
			int cardsPresent = 0;
			for (int i = 0; i < 4; i++)
			{
				if (cardsOnTable[i] > 0)
				{
					cardsPresent++;
				}
			}			
			int[] images = cards[m_pieceType];
			loadFloaterImage(100 + eng_getCurrentPlayer(), cardBackdrops[m_pieceType], (short)m_animateMoveInfo[1], Bitmap.Config.ARGB_4444);																
			loadExtraImage(100 + eng_getCurrentPlayer(), images[m_animateMoveInfo[1]], Bitmap.Config.RGB_565);			
			loadFloaterImage(200 + eng_getCurrentPlayer(), -1, (short) -1, Bitmap.Config.ARGB_4444);
			loadExtraImage(200 + eng_getCurrentPlayer(), -1, Bitmap.Config.RGB_565);			
			
			m_animateMoveType = ANIMATION_TYPE_STANDARD;
			setupAnimation_Auto(100, 100, 0, 0, (cardsPresent == 3) ? 30 : 5, 10);			
			m_animateHandResetDone = true;			
			return true;			
		}
				
		else if ((m_animateMoveInfo[0] == EMoveDiscard) && !m_removeDeckDone)
		{
			// Removes the leftover deck: square 102 shows a card back and flies to 303 past the
			// top-right corner. For a seat-0 discard this runs as the step after the hand reset.
			clearAllDraggingAndAnimation();
			
			loadFloaterImage(102, cardBacks[m_pieceType], (short)-1, Bitmap.Config.ARGB_4444);																	
			loadExtraImage(102, -1, Bitmap.Config.RGB_565);
			setBeingAnimated_FromTo(102, 303);			
			m_animateMoveType = ANIMATION_TYPE_STANDARD;
			setupAnimation_Multi((m_fastAnimation) ? 20 : 40, 15);	
			m_removeDeckDone = true;
			return true;
		}

		return false;		
	}

	/**
	 * Commits the animated move once its steps are done. Moves the engine already received during
	 * animation only refresh the board. A move type of -1 means there is nothing to commit and
	 * returns false. Every other move is played here, and the end of a hand records the score
	 * history.
	 */
	@Override
	public boolean gameSpecificMakeMove(boolean hintMode)
	{
		// The hint and the two-card selection state are reset before each commit, so a stale hint
		// cannot colour the next refresh.
		boolean performedAtLeastOneMove = false;
		m_hintMoveInfo = null;
		
		mHighlightedID = -1;
						
		mPassCardSelectionIndex = 0;
		mPassCardSelections[0] = -1;
		mPassCardSelections[1] = -1;		
		
		if (m_animateMoveInfo[0] == EMoveTrumpAccept)
		{						
			int whoIsIt = eng_getCurrentPlayer();			
			if (m_TurnItUpTheDealer == 1)
			{
				whoIsIt = eng_getDealer();
			}
			// A human accept (any bid above 0, or seat 0 as dealer under turn-it-up) was already
			// played in prepareTakeFaceUpCardAnimation, so playing it again here would apply it twice.
			if ((m_animateMoveInfo[2] >= 1) && (whoIsIt == 0))
			{
				refreshBoardState(false);
			}
			else
			{			
				eng_playUserMove(m_animateMoveInfo);
				refreshBoardState(false);
			}
			return true;
		}
		else if (m_animateMoveInfo[0] == EMoveTrumpChoose)
		{
			// A trump choice is never played here. The reorder step of
			// gameSpecificGetNextAnimation commits it when a suit is named, and
			// playTrumpChooseMove or playAIMove commit a pass directly.
			refreshBoardState(false);				
			return true;
		}
				
		else if (m_animateMoveInfo[0] == EMoveDeal)
		{
			// Only after the reveal step has committed the deal is a refresh needed. On the fast
			// or demo path playAIMove already played the deal.
			if (m_AnimDealCardRevealDone)
			{
				refreshBoardState(false); 
			}
			return true;
		}
		else if (m_animateMoveInfo[0] == -1)			
		{						
			return false;
		}
		else if (m_animateMoveInfo[0] == EMoveResolveTrick)
		{
			refreshBoardState(false);
			return true;
		}		
		else if ((m_animateMoveInfo[0] == EMoveTrickPlay) && (m_animateMoveInfo[3] == 0))
		{
			// Seat 0's trick plays and discards were committed in their hand-reset steps, so they
			// only refresh once those steps have run.
			if (m_animateHandResetDone)
			{
				refreshBoardState(false);
			}
			return true;
		}					
		else if ((m_animateMoveInfo[0] == EMoveDiscard) && (m_animateMoveInfo[3] == 0))
		{
			if (m_animateHandResetDone)
			{
				refreshBoardState(false);
			}
			return true;			
		}
		else if ((m_animateMoveInfo[0] == EMoveTrickPlay) && !m_tapToClearTrick && !m_animateHandResetDone)
		{								
			// Reached when another seat's trick play has not had its pause step yet. Once that
			// step sets m_animateHandResetDone this branch no longer matches, and the card is
			// committed by the generic call below.
			return true;
		}
		
		// This generic path covers the other seats' trick plays after their pause, trick
		// resolution, hand resolution and any other move type.
		if (eng_playUserMove(m_animateMoveInfo))
		{
			if (isGameOver())
			{				
				if (!isDemo())
				{
					m_EngineStats = eng_getEngineStats();
		    		Log.i("AI","-------- m_EngineStats 1 " + String.valueOf(m_EngineStats[0]) + "," + String.valueOf(m_EngineStats[1]));
				}
				updateScoresAndStats();				
				// The game-over message is delayed 50 ms so the refresh that follows is drawn
				// first.
				mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(MESSAGE_EUCHRE_GAME_OVER), 50);					
			}
			
			refreshBoardState(false);			
			if (m_animateMoveInfo[0] == EMoveResolveHand)
			{
				if (!isGameOver())
				{
					if (!isDemo())
					{
						m_EngineStats = eng_getEngineStats();
			    		Log.i("AI","-------- m_EngineStats 2 " + String.valueOf(m_EngineStats[0]) + "," + String.valueOf(m_EngineStats[1]));
					}					
				}
				
				// Hands 1 to 50 are stored at index hands − 1, so the 51st hand on is not
				// recorded. Scores come from the first two entries of the engine's score data.
				int completedHands = eng_getHandsPlayed();
				int[] scoreData = eng_getScoreData();
				if ((completedHands > 0) && (completedHands <= 50))
				{	
					m_team1Scores[completedHands - 1] = scoreData[0];
					m_team2Scores[completedHands - 1] = scoreData[1];
					// A team's stance is 1 when it called trump. Seats 0 and 2 are team 1 and
					// seats 1 and 3 are team 2. For example, caller 3 gives team 1 a 0 and team 2
					// a 1.
					m_team1Stances[completedHands - 1] = ((eng_getTrumpCaller() % 2) == 0) ? 1 : 0;
					m_team2Stances[completedHands - 1] = ((eng_getTrumpCaller() % 2) == 1) ? 1 : 0;
				}
			}						

			performedAtLeastOneMove = true;
		}
		
		return performedAtLeastOneMove;
	}		
	/**
	 * Both branches return the engine state, so this is the same as eng_testGameState().
	 */
	public int getGameOverState()
	{
		int overState = eng_testGameState();
		if (overState != EGameContinues)
		{
			return overState;
		}
		else
		{
			return EGameContinues;
		}
	}
	
	/**
	 * Centres the hand horizontally and overlaps cards when they do not fit in 11/12 of the width.
	 * Worked example with width 1080 and card width 100. Five cards need 500, which fits, so the
	 * step is 400/4 = 100, the leftover is 580, and x = 290 + 100i, giving 290..690 with 290 free
	 * on each side. Fifteen cards need 1500, so the width is capped at 990, the step is 890/14 =
	 * 63, and x = 49 + 63i. One card gives x = 490.
	 */
	public short[] getHandPositions(int[] hand)
	{		
		for (int i = 0; i < m_maxCards; i++)
		{
			m_cardPositionsX[i] = 0;
		}
		int cardsFound = 0;
		for (int i = 0; i < m_maxCards; i++)
		{
			if (hand[i] == -1)
			{
				break;
			}
			cardsFound++;
		}		
		
		final int KHandWidth = mControlWidth * 11 / 12;
		
		int currentHandWidth = KHandWidth;
		// With no cards all positions stay 0. Only the row height below is still updated.
		if (cardsFound > 0)
		{
			int sizeRequestForAllCards = m_cardSizeX * cardsFound;
			if (sizeRequestForAllCards <= currentHandWidth)
			{
				currentHandWidth = sizeRequestForAllCards;
			}
			
			int currentCardShift = m_cardSizeX;			
			int currentCardStartPos = (mControlWidth - m_cardSizeX);
			if (cardsFound > 1)
			{
				int currentCardDistance = (currentHandWidth - m_cardSizeX);
				currentCardShift = currentCardDistance / (cardsFound - 1);
				currentCardStartPos = mControlWidth - (currentCardShift * (cardsFound - 1) + m_cardSizeX);
			}
		   
			for (int i = 0; i < cardsFound; i++)
			{
				// Half of the leftover width is the left margin, which is what centres the fan.
				m_cardPositionsX[i] = (short) (currentCardStartPos / 2 + (currentCardShift) * i);
			}			
		}
		// The hand row sits one card height above the bottom, raised by m_cardPosYBonusForPaid,
		// which postRefreshGridPositionsSpecific derives from the table layout.
		m_cardPositionY = (short) (mControlHeight - m_cardSizeY - m_cardPosYBonusForPaid);
		
		return m_cardPositionsX;
	}
	
	public int getHeightForTrumpIndicator()
	{
		// Just above the top of the hand row, less an eighth of the raise a selected card gets.
		return mControlHeight - m_cardSizeY - m_cardPosYBonusForPaid - (m_selectedCardJump / 8);
	}
	
	@Override
	public boolean getIgnoreSelectedPieceForHighlights()
	{
		return true;
	}
	
	/**
	 * Seat 0's bid text is shown on the shared m_playerBoth view; the other seats use their own
	 * bid views.
	 */
	public TextView getLastBidText()
	{
		if (mLastBidMadeBy == 0)
		{
			return m_playerBoth;
		}
		else
		{
			return m_bids[mLastBidMadeBy];
		}
	}
	
	@Override
	public int getMaxBitmaps()
	{
		return 100;
	}	
	
	/**
	 * Returns the engine's hand array unchanged, so the order is whatever the engine returns. The
	 * -1 end marker is what the hand loops rely on.
	 */
	public int[] getOrderedHand(int player)
	{
		return eng_getHandCards(player);
	}	
	
	/**
	 * Returns 200 + player for seats 0 to 2. Any other value, including negatives, maps to 203.
	 */
	public int getPlayerHandSquare(int player)
	{
		if (player == 0)
		{
			return 200;
		}
		else if (player == 1)
		{
			return 201;
		}
		else if (player == 2)
		{
			return 202;			
		}
		else
		{
			return 203;			
		}
	}
	
	// K_Maker during play, K_SitOut for the partner of a lone player, otherwise K_Nothing
	public int getPlayerStatus(int player)
	{
		// Maker status applies only from trick play through hand resolution, and only to the seat
		// that called trump.
		int bidder = eng_getTrumpCaller();
		int loner = eng_getLoneWolfPlayer();
		int stage = eng_getGameStage();
		
		int primaryState = ((stage == EStageTrickPlay) || (stage == EStageResolveTrickScore) || (stage == EStageResolveHandScore)) && (bidder == player) ? K_Maker : K_Nothing;
		// The nested conditionals compute the loner's partner: 0↔2 and 1↔3, with -1 when no seat
		// is playing alone. For example, with loner 1 the partner is seat 3, which returns
		// K_SitOut in stages up to hand resolution (7) and its normal status from round over (8)
		// on. The loner itself always gets its normal status.
		return (loner == player) ? primaryState : (player == ((loner == 0) ? 2 : ((loner == 1) ? 3 : ((loner == 2) ? 0 : ((loner == 3) ? 1 : -1)))) && (stage <= EStageResolveHandScore)) ? K_SitOut : primaryState;		
	}
	
	@Override
	public boolean getRenderHighlights()
	{
		return true;
	}
	
	@Override
	public boolean getRenderHighlightsAlways()
	{
		return true;
	}
	
	@Override
	public boolean getRenderHighlightsLast()
	{
		return true;
	}
	@Override
	public boolean getRenderHighlightsOnAnim()
	{
		return true;
	}
	
	/**
	 * Returns 0 when seats 0 and 2 win, 1 when seats 1 and 3 win, 2 for a draw, and -1 while play
	 * continues or when the state is invalid.
	 */
	public int getWinner()
	{
		int overState = eng_testGameState();
		if (overState != EGameContinues)
		{			
			if (overState == EGameInvalid)
			{
			}
			else if (overState == EMatch02Win)
			{
				return 0;
			}
			else if (overState == EMatch13Win)
			{
				return 1;
			}
			else if (overState == EMatchDrawn)
			{
				return 2;
			}			
		}
		else
		{
			return -1;
		}
		return -1;
	}	
	public boolean inGameOverPausedState()
	{
		// True once the game has ended on a live, unlocked, non-demo board, the point where the
		// end-of-game screen can be shown.
		return isGameOver() && !m_boardLocked && !m_inactiveBoard && !isDemo();
	}
	
	/**
	 * Must run before any engine call: it loads the native library, allocates the move buffer and
	 * wires in all the on-screen views. It then starts a default match with a human in seat 0,
	 * strength 15 for every seat, target score 10 and turn-it-up set to 1. The board stays locked
	 * until unlockBoard.
	 */
	public boolean initView(Handler handler, Button undoButton, Button menuButton, ImageView thinkingAnim, LinearLayout[] layouts, ImageView[] faces, ImageView[] faceOverlays, TextView[] names, TextView[] bids, TextView[] tricks, TextView[] bidsWithTrump, ImageView[] trumpImages, TextView[] scores, TextView playerBoth, LinearLayout trumpLayout1, LinearLayout trumpLayout2, LinearLayout trumpLayout3, TextView textPrompt, LinearLayout trumpLayout4, ImageView actualchosentrump, boolean showLegalMoves, boolean showWinningCard, boolean tapToClearTrickSetting, boolean inactiveBoard, int boardType, int pieceType, boolean fastAnimation, int speedUpAfterDeals, boolean sfxOn, int[] engineStats)
    {   
    	InitGridBaseView(handler);
    	
    	// Loads the library that provides every native eng_ method. setUpNewMatch below calls the
    	// engine, so this line has to come first.
    	System.loadLibrary("euchre-engine");
    	// Holds 4 bytes per move for up to 4000 moves. Save and restore both move the whole
    	// buffer.
    	mMoveHistory = new byte[4 * 4000]; // up to 4000 moves, 4 bytes each
    	
    	m_boardLocked = true;
    	m_menuButton = menuButton;
		m_undoButton = undoButton;
		m_playerLayouts = layouts;
		m_bids = bids;
		m_tricks = tricks;
		m_bidsWithTrump = bidsWithTrump;
		m_trumpImages = trumpImages;
		m_scores = scores;
		m_faceOverlays = faceOverlays;
		m_trumpLayout1 = trumpLayout1;
		m_trumpLayout2 = trumpLayout2;
		m_trumpLayout3 = trumpLayout3;
		m_trumpLayout4 = trumpLayout4;
		m_textPrompt = textPrompt;
		m_trumpImage = actualchosentrump;
		
		m_tapToClearTrick = tapToClearTrickSetting;
		m_fastAnimation = fastAnimation;
    	m_thinkingAnim = thinkingAnim; 
    	m_inactiveBoard = inactiveBoard;
    	m_boardType = boardType;
    	m_pieceType = pieceType;
    	m_faces = faces;
    	
    	m_showLegalMoves = showLegalMoves;
    	m_showWinningCard = showWinningCard; 
        m_SFXOn = sfxOn;
    	m_names = names;
    	m_playerBoth = playerBoth;
        mSpeedUpAI = speedUpAfterDeals;
    	mPassCardSelections[0] = -1;
    	mPassCardSelections[1] = -1;
    	defineGrid(basicBoardIDs, basicBoardEstateX, basicBoardEstateY);    	
    	mViewInitialised = true;
    	mKeepSelectionAfterPointerPress = true;
    	mTouchBooleanOnConsume = false;
        mTopLevelDealsWithEndAnimation = true;
            	
    	m_AIStrength[0] = 15;
    	m_AIStrength[1] = 15;
    	m_AIStrength[2] = 15;
    	m_AIStrength[3] = 15;
    	m_AIStyle[0] = 0;
    	m_AIStyle[1] = 0;
    	m_AIStyle[2] = 0;
    	m_AIStyle[3] = 0;
    	m_AIMode[0] = 0;
    	m_AIMode[1] = 0;
    	m_AIMode[2] = 0;
    	m_AIMode[3] = 0;
    	
    	// Copies m_EngineStats.length (128) entries, so the caller's array must have at least that
    	// many.
    	for (int i = 0; i < m_EngineStats.length; i++)
    	{
    		m_EngineStats[i] = engineStats[i];
    	}
    	
    	// Opponent mode 0 makes seat 0 human and seats 1 to 3 CPU. The seat arrays passed are
    	// these same fields, which setUpNewMatch stores back by reference.
    	setUpNewMatch(0, m_AIStrength, m_AIStyle, m_AIMode, 0, 10, 0, 1);
    	
    	return true;
    }    
	/**
	 * An "AI move" here also covers automatic bookkeeping. In a demo every stage counts. Trick
	 * resolution counts unless tap-to-clear is on, in which case the user clears it. Hand
	 * resolution, start of match, round over and abandoned stages always count. Other stages
	 * depend on the current seat's type.
	 */
	public boolean isAIMove()
	{
		int stage = eng_getGameStage();
		
		if (isDemo())
		{
			return true;
		}	
		else
		{
			if (stage == EStageResolveTrickScore)
			{
				return !m_tapToClearTrick;
			}
			if (stage == EStageResolveHandScore)
			{
				return true;
			}
			else if ((stage == EStageStartOfMatch) || (stage == EStageRoundOver))
			{
				return true;
			}			
			else if (stage == EStageAbandoned)
			{
				return true;
			}
			else if (m_playerType[eng_getCurrentPlayer()] == PLAYER_CPU) 
			{			
				return true;
			}
		}	
		return false;
	}
	public boolean isAIThinking()
	{
		return m_aiThinking;
	}	
	
	public boolean isBoardInactive()
	{
		return m_inactiveBoard;
	}
	
	public boolean isBoardLocked()
	{
		return m_boardLocked;
	}	
	public boolean isDemo()
	{
		// Only seats 0 and 1 are checked. setUpNewMatch sets all four to CPU for a demo, so two
		// seats are enough to tell.
		return m_playerType[0] == PLAYER_CPU && m_playerType[1] == PLAYER_CPU;
	}
	@Override
	public boolean isGameOver()
	{
		return eng_testGameState() != EGameContinues;
	}
	public boolean isHintThinkingInProgress()
	{
		// A running search counts as a hint when it is the human's turn and the last request set
		// the hint animation type.
		return m_aiThinking && isHumanMove() && m_animateMoveType == ANIMATION_TYPE_HINT;
	}
	public boolean isHumanMove()
	{
		return !isGameOver() && !isAIMove();
	}	
	
	public boolean isHumanPlayer(int which)
	{
		return m_playerType[which] != PLAYER_CPU;
	} 
	public boolean isMatchOver()
	{
		return isGameOver();
	}	
	
	public boolean isMoveValidForHint()
	{
		if (isDemo())
		{
			return false;
		}
		if (isAIMove())
		{
			return false;
		}
		else
		{
			final int stage = eng_getGameStage();
			return (stage == EStageTrickPlay) || (stage == EStageTrumpAccept) || (stage == EStageTrumpChoose) || (stage == EStageDiscard);
		}
	}
	public boolean isSinglePlayerGame()
	{
		// With PLAYER_HUMAN 0 and PLAYER_CPU 1, a sum of 1 means one human and one CPU across
		// seats 0 and 1, which is the normal setup (0 + 1). A sum of 0 means both are human.
		return ((m_playerType[0] + m_playerType[1]) == 1);
	}
	public boolean isTwoPlayerGame()
	{
		return ((m_playerType[0] + m_playerType[1]) == 0);
	}	
	public boolean lastMoveWasAHint()
	{
		return (m_animateMoveType == ANIMATION_TYPE_HINT);
	}	
	/**
	 * Draws in fixed layers: background images, shadows, base images, resting cards, then moving
	 * or force-last cards with overlays, then the foreground. Later layers cover earlier ones, so
	 * a moving card is always drawn above the resting hand.
	 */
	@Override
    public void onDraw(Canvas c)
    {    
		// The base class draws first, and this method then paints over it.
		super.onDraw(c);

		if (!mViewInitialised)
        {        	        
        	return;
        }
        if (gridDefinition == null) return;

        final boolean isHighlightsEnabled = getRenderHighlights();
        final boolean renderWithAnim = getRenderHighlightsOnAnim() && isHighlightsEnabled;
        final boolean renderLast = getRenderHighlightsLast();
        final boolean renderAlways = getRenderHighlightsAlways();
        final boolean ignoreSelected = getIgnoreSelectedPieceForHighlights();

         // Marks every square whose rectangle meets the clip rectangle. Base images, resting cards
         // and overlays are drawn only for marked squares; moving cards are drawn regardless.
         Rect clipBounds = c.getClipBounds();
         Rect stBufferRect = new Rect();
         mPaint.setAlpha(255);

         for (int i = 0; i < importantSquares.length; i++)
         {
        	 GridSquareBase sq = importantSquares[i];
        	 final int left = sq.posX;
             final int right = sq.posX + sq.sizeX;
             final int top = sq.posY;
             final int bottom = sq.posY + sq.sizeY;

             stBufferRect.set(left, top, right, bottom);

        	 if (Rect.intersects(clipBounds, stBufferRect))
        	 {        	     
        		sq.needsRendering = true;  
        	 }
         }

         
         // In the rotated layout the background anchors at the first square of the last grid row
         // instead of the first row.
         if (mBitmapBackground != null)
         {
             if (mRotate90Degrees)
             {
            	 c.drawBitmap(mBitmapBackground, gridDefinition[gridDefinition.length - 1][0].posX, gridDefinition[gridDefinition.length - 1][0].posY, mPaint);            	
             }
             else
             {
            	 c.drawBitmap(mBitmapBackground, gridDefinition[0][0].posX, gridDefinition[0][0].posY, mPaint);            	
             }
         }
         if (mBitmapBackground2 != null)
         {        	 
        	if (mRotate90Degrees)
        	{
        		c.drawBitmap(mBitmapBackground2, gridDefinition[gridDefinition.length - 1][0].posX, gridDefinition[gridDefinition.length - 1][0].posY, mPaint);
        	}
        	else
        	{
        		c.drawBitmap(mBitmapBackground2, gridDefinition[0][0].posX, gridDefinition[0][0].posY, mPaint);            	
        	}
         }	

         // pass 0 : render dropShadows         
         DrawDropShadows(c);         
         
         // pass 1 : base layer 1 images
         for (int i = 0; i < importantSquares.length; i++)
         {
        	 // Pass 1 draws base images at the square's own position with its base alpha.
        	 if (importantSquares[i].baseImageID >= 0)
		     {
            	 if (importantSquares[i].needsRendering)
            	 {
            		mPaint.setAlpha(importantSquares[i].baseAlpha);
            		c.drawBitmap(mBitmapArray[importantSquares[i].baseImageID], importantSquares[i].posX, importantSquares[i].posY, mPaint);            			 
            	 }
		     }
         }
         
	     // pass 2 : rotatable
         for (int i = 0; i < importantSquares.length; i++)
         {
        	 // Pass 2 covers resting floaters not flagged to draw last. For each, the custom
        	 // overlay goes under the card, then the highlight, the card and the extra face image.
        	 if (importantSquares[i].floaterImageID >= 0)
    		 {
    			if (!importantSquares[i].beingAnimated)
    			{
    				if (!importantSquares[i].forceRenderLast)
    			    {
    					if (importantSquares[i].needsRendering)
    	    			{
	    					if (importantSquares[i].floaterRotation_Fixed != 0)
	    					{
	    						c.save();
	    						c.rotate(importantSquares[i].floaterRotation_Fixed, importantSquares[i].posX + importantSquares[i].floaterShiftX + importantSquares[i].sizeX / 2, importantSquares[i].posY + importantSquares[i].floaterShiftY + importantSquares[i].sizeY / 2);
	    					}
	    					
	    					if (importantSquares[i].customImageID >= 0)
							{
								mPaint.setAlpha(255);
								c.drawBitmap(mBitmapArray[importantSquares[i].customImageID], importantSquares[i].posX + importantSquares[i].floaterShiftX + importantSquares[i].customShiftX, importantSquares[i].posY + importantSquares[i].floaterShiftY + importantSquares[i].customShiftY, mPaint);
							}
	    					// With highlights rendered last this slot is skipped, and the
	    					// highlight is drawn after the card face below.
	    					if (isHighlightsEnabled && !renderLast && importantSquares[i].highlightImageID >= 0)
	    					{
	    						// Every square that has a highlight image draws it, because
	    						// renderAlways is true. refreshBoardState gives highlight images
	    						// only to unplayable cards, so here the highlight acts as a
	    						// dimming layer.
	    						if ((importantSquares[i].floaterTypeID == mHighlightedID) || renderAlways)	    					    
	    						{	    						
	    							// The half alpha applies only when nothing is selected and
	    							// selection is not ignored.
	    							// getIgnoreSelectedPieceForHighlights returns true, so this
	    							// draws at 255.
	    							if (!mPieceSelected && !ignoreSelected)
		    						{		        						
	    								mPaint.setAlpha(128);
		    						}
		    						else
		    						{	
		    							mPaint.setAlpha(255);	    							
		    						}	    				    					
		    						c.drawBitmap(mBitmapArray[importantSquares[i].highlightImageID], importantSquares[i].posX + importantSquares[i].floaterShiftX, importantSquares[i].posY + importantSquares[i].floaterShiftY, mPaint);
	    						}
	    					}
	    					
	    					mPaint.setAlpha(importantSquares[i].floaterAlpha);	    					
		    				c.drawBitmap(mBitmapArray[importantSquares[i].floaterImageID], importantSquares[i].posX + importantSquares[i].floaterShiftX, importantSquares[i].posY + importantSquares[i].floaterShiftY, mPaint);

		    				// Any error while drawing the face image is caught, so one bad bitmap
		    				// does not stop the rest of the frame.
		    				if (importantSquares[i].extraImageID >= 0)
		    				{
		    					try
		    					{
		    						mPaint.setAlpha(importantSquares[i].extraAlpha);
		    						c.drawBitmap(mBitmapArray[importantSquares[i].extraImageID], importantSquares[i].posX + importantSquares[i].floaterShiftX + importantSquares[i].extraShiftX, importantSquares[i].posY + importantSquares[i].floaterShiftY + importantSquares[i].extraShiftY, mPaint);		    						
		    					}
		    					catch (Throwable t)
		    					{
		    					}
		    				}
	    					
		    				if (isHighlightsEnabled && renderLast && importantSquares[i].highlightImageID >= 0) 
	    					{
	    						if ( (importantSquares[i].floaterTypeID == mHighlightedID) || renderAlways)
	    						{	        						
		    						if (!mPieceSelected && !ignoreSelected)
		    						{		        						
		    							mPaint.setAlpha(128);
		    						}
		    						else
		    						{	
		    							mPaint.setAlpha(255);	    					
		    						}
		    						c.drawBitmap(mBitmapArray[importantSquares[i].highlightImageID], importantSquares[i].posX + importantSquares[i].floaterShiftX, importantSquares[i].posY + importantSquares[i].floaterShiftY, mPaint);	    						
	    						}   						    						    						
	    					}
			         if (importantSquares[i].floaterRotation_Fixed != 0)
			         {
			           c.restore(); 
			         }
    	    			}
	    				
    			    }
    			}
    		 }
    	 }
	     
	     // pass 3 : large images
         for (int i = 0; i < importantSquares.length; i++)
         {
        	 if (importantSquares[i].floaterImageID >= 0)
    		 {
        		 // Pass 3 draws moving cards and squares flagged to draw last, such as the table
        		 // slots set by setupCardMoveAnim. They land above every resting card.
        		 if (importantSquares[i].beingAnimated || importantSquares[i].forceRenderLast)
    			{    			    		    	
			         if (importantSquares[i].floaterRotation != 0 || importantSquares[i].scaleX != 1 || importantSquares[i].scaleY != 1)
			         {
			        	 c.save();
				         if (importantSquares[i].floaterRotation != 0)
				         {
				        	 c.rotate(importantSquares[i].floaterRotation, importantSquares[i].posX + importantSquares[i].floaterShiftX + importantSquares[i].sizeX / 2, importantSquares[i].posY + importantSquares[i].floaterShiftY + importantSquares[i].sizeY / 2);
				         }	         
				         if (importantSquares[i].scaleX != 1 || importantSquares[i].scaleY != 1)
				         {
				        	 c.scale(importantSquares[i].scaleX, importantSquares[i].scaleY, importantSquares[i].posX + importantSquares[i].floaterShiftX + importantSquares[i].sizeX / 2, importantSquares[i].posY + importantSquares[i].floaterShiftY + importantSquares[i].sizeY / 2);
				         }
			         } 
			         
			         if (importantSquares[i].customImageID >= 0)
						{
							mPaint.setAlpha(255);
							c.drawBitmap(mBitmapArray[importantSquares[i].customImageID], importantSquares[i].posX + importantSquares[i].floaterShiftX + importantSquares[i].customShiftX, importantSquares[i].posY + importantSquares[i].floaterShiftY + importantSquares[i].customShiftY, mPaint);
						}			    					
					if (renderWithAnim && !renderLast && importantSquares[i].highlightImageID >= 0)
					{
						if ((importantSquares[i].floaterTypeID == mHighlightedID) || renderAlways)	    					    
						{	    						
							if (!mPieceSelected && !ignoreSelected)
    						{		        						
								mPaint.setAlpha(128);        						
    						}
    						else
    						{		        					
    							mPaint.setAlpha(255);	
    						}	    				    					
    						c.drawBitmap(mBitmapArray[importantSquares[i].highlightImageID], importantSquares[i].posX + importantSquares[i].floaterShiftX, importantSquares[i].posY + importantSquares[i].floaterShiftY, mPaint);
						}
					}						    					
			         mPaint.setAlpha(importantSquares[i].floaterAlpha);
			         c.drawBitmap(mBitmapArray[importantSquares[i].floaterImageID], importantSquares[i].posX + importantSquares[i].floaterShiftX, importantSquares[i].posY + importantSquares[i].floaterShiftY, mPaint);

				    	if (importantSquares[i].extraImageID >= 0)
		    			{					    	
		    				try
		    				{
		    					mPaint.setAlpha(importantSquares[i].extraAlpha);
		    					c.drawBitmap(mBitmapArray[importantSquares[i].extraImageID], importantSquares[i].posX + importantSquares[i].floaterShiftX + importantSquares[i].extraShiftX, importantSquares[i].posY + importantSquares[i].floaterShiftY + importantSquares[i].extraShiftY, mPaint);
		    				}    					
	    					catch (Throwable t)
	    					{
	    					}
		    				mPaint.setAlpha(255);
		    			}	
					if (renderWithAnim && renderLast && importantSquares[i].highlightImageID >= 0) 
					{
						if ( (importantSquares[i].floaterTypeID == mHighlightedID) || renderAlways)
						{	        						
    						if (!mPieceSelected && !ignoreSelected)
    						{		        						
    							mPaint.setAlpha(128);
    						}
    						else
    						{		        					
    							mPaint.setAlpha(255);
    						}
    						c.drawBitmap(mBitmapArray[importantSquares[i].highlightImageID], importantSquares[i].posX + importantSquares[i].floaterShiftX, importantSquares[i].posY + importantSquares[i].floaterShiftY, mPaint);	    						
						}   						    						    						
					}					    					
			         if (importantSquares[i].floaterRotation != 0 || importantSquares[i].scaleX != 1 || importantSquares[i].scaleY != 1)
			         {
			           c.restore(); 
			         }
    			}
    		 }
        	 
        	 // Overlay images go on top of the square's card for squares marked this frame.
        	 if (importantSquares[i].overlayImageID >= 0)
        	 {
        		 if (importantSquares[i].needsRendering)
            	 {        		
		    		 mPaint.setAlpha(importantSquares[i].overlayAlpha);
		             c.drawBitmap(mBitmapArray[importantSquares[i].overlayImageID], importantSquares[i].posX, importantSquares[i].posY, mPaint);        	 
            	 }
        	 }
	         // The mark is cleared after each frame, so the next frame marks again from its own
	         // clip rectangle.
	         importantSquares[i].needsRendering = false;
         }         
         
	     if (mBitmapForeground != null)
	     {
	        mPaint.setAlpha(255);
	        if (mRotate90Degrees)
	        {
	        	c.drawBitmap(mBitmapForeground, gridDefinition[gridDefinition.length - 1][0].posX, gridDefinition[gridDefinition.length - 1][0].posY, mPaint);	        		
	        }
	        else
	        {
	        	c.drawBitmap(mBitmapForeground, gridDefinition[0][0].posX, gridDefinition[0][0].posY, mPaint);	        	
	        }
	     }
     }
	
	@Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) 
    {
    	// The board is redrawn only when in transition mode 0 and unlocked; otherwise only the
    	// focus state and an invalidate change.
    	mHasFocus = gainFocus;
    	invalidate();
    	if (gridDefinition != null)
    	{
    		if (viewAccessMode != 0)
            {                  
            }
    		else if (isBoardLocked())
            {                  
            }
    		else
    		{
        	   refreshBoardState(false);
    		}
    	}
      
    } 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{	
		// Key presses are consumed without action during a transition, for non-down events, after
		// game over, on a locked board or on an inactive board. Only live boards pass keys to the
		// base grid.
		if (viewAccessMode != 0)
        {
        	 return true;
        }
		if (msg.getAction() != KeyEvent.ACTION_DOWN)
		{
			return true;
		}
		if (isGameOver() || m_boardLocked)
		{
			return true;
		} 
		else if (m_inactiveBoard)
		{
			return true;
		}		
		return super.onKeyDown(keyCode, msg);
	}
	@Override
	public void onSizeChangedSpecific(int w, int h)
	{
		// Demo and inactive boards never take focus.
		if (isDemo() || m_inactiveBoard)
		{
			setFocusable(false);
		}		
	}	
	/**
	 * Plays the move the last search produced. For a hint it only marks the suggestion and
	 * refreshes. Otherwise it starts the animation or message for the move type, and the engine
	 * receives the move now or during a later animation step.
	 */
	public boolean playAIMove()
	{		
		// Index -1 reads the move chosen by the last search; non-negative indexes read legal moves
		// after eng_generateLegalMoves.
		m_animateMoveInfo = eng_getMoveData(-1);	
		
		if (m_thinkingAnim != null)
		{
			AnimationDrawable thinkingAnim = (AnimationDrawable) m_thinkingAnim.getDrawable();
        	if (thinkingAnim != null)
        	{
        		thinkingAnim.stop();        	 
        		m_thinkingAnim.setVisibility(View.INVISIBLE);
        	}
		}
		
		if (!isDemo() && !m_inactiveBoard)
		{
			setFocusable(true);
		}
		
		// Hints do not change the engine. A card hint highlights the matching hand card, and a
		// bidding hint is kept in m_hintMoveInfo for refreshBoardState to show on the buttons.
		if (m_animateMoveType == ANIMATION_TYPE_HINT)
		{
			if ((m_animateMoveInfo[0] == EMoveTrickPlay) || (m_animateMoveInfo[0] == EMoveDiscard))
			{
				// The scan runs from the highest slot down and stops at the first match.
				for (int i = m_maxCards - 1; i >= 0; i--)
				{					
					if ((m_cardShortcuts[i].floaterTypeID != -1) && (m_animateMoveInfo[1] == m_cardShortcuts[i].floaterTypeID))
					{
						mHighlightedID = m_cardShortcuts[i].id;
						break;
					}
				}				
			}			
			else
			{
				// For a trump-choice hint that bids (bid not 0), the hinted suit is preselected; a
				// hinted pass clears the selection.
				m_hintMoveInfo = eng_getMoveData(-1);
				if (m_hintMoveInfo[0] == EMoveTrumpChoose)
				{
					if (m_hintMoveInfo[2] != 0)
					{
						m_SelectedSuit = m_hintMoveInfo[1];
					}
					else
					{
						m_SelectedSuit = -1;
					}
				}
			}			
			
			refreshBoardState(false);			
			return true;
		}
		else
		{
			// Each deal lowers mSpeedUpAI by one, down to 0, so the speed-up from slow searches
			// wears off over deals.
			if (m_animateMoveInfo[0] == EMoveDeal)
			{
				mSpeedUpAI--;
				if (mSpeedUpAI < 0)
				{
					mSpeedUpAI = 0;
				}			
			}

			if (m_animateMoveInfo[0] == EMoveTrickPlay)
			{
				// Another seat's card is shown face up on that seat's off-screen square and flies
				// to its own table slot, 100 + seat.
				if (eng_getCurrentPlayer() != 0)
				{
					int[] images = cards[m_pieceType];				
					loadFloaterImage(200 + eng_getCurrentPlayer(), cardBackdrops[m_pieceType], (short)m_animateMoveInfo[1], Bitmap.Config.ARGB_4444);																
					loadExtraImage(200 + eng_getCurrentPlayer(), images[m_animateMoveInfo[1]], Bitmap.Config.RGB_565);	
					setupCardMoveAnim(false, 200 + eng_getCurrentPlayer(), 100 + eng_getCurrentPlayer(), false);				
				}
				else
				{					
					// Seat 0's card (as in a demo) is found among the hand squares and flies to
					// slot 100. If it is not on a square, the move is committed at once.
					int cardOnHand = -1;
					for (int i = 0; i < m_maxCards; i++)
					{
						if (m_cardShortcuts[i].floaterTypeID == m_animateMoveInfo[1])
						{							
							cardOnHand = i;
							break;
						}
					}					
					if (cardOnHand != -1)
					{
						setupCardMoveAnim(false, cardOnHand, 100 + eng_getCurrentPlayer(), false);
					}					
					else
					{
						gameSpecificMakeMove(false);
						viewAccessMode = 1;
						mActivityHandler.sendMessage(mActivityHandler.obtainMessage(0)); // just check board state
					}
				}				
			}
			else if (m_animateMoveInfo[0] == EMoveDiscard)
			{
				// Clearing this flag lets the deck-removal step of gameSpecificGetNextAnimation
				// run for this discard.
				m_removeDeckDone = false;
				
				// In a demo the discard is committed at once with no animation. For seats 1 to 3 a
				// face-down card flies from the seat to the deck square 102.
				if (isDemo())
				{
					eng_playUserMove(m_animateMoveInfo);
					viewAccessMode = 1;
					mActivityHandler.sendMessage(mActivityHandler.obtainMessage(0)); // just check board state
				}			
				else
				{				
					if (eng_getCurrentPlayer() != 0)
					{
						setupCardMoveAnim(false, 200 + eng_getCurrentPlayer(), 102, true);
					}
				}				
			}
			
			else if (m_animateMoveInfo[0] == EMoveResolveTrick)
			{
				// The trick is committed first, so eng_getLastWinner already names this trick's
				// winner when the four table cards fly to that seat.
				eng_playUserMove(m_animateMoveInfo);
				
				final int iTargetSquare = 200 + eng_getLastWinner();
				setBeingAnimated_FromTo(100, iTargetSquare);							
				setBeingAnimated_FromTo(101, iTargetSquare);
				setBeingAnimated_FromTo(102, iTargetSquare);
				setBeingAnimated_FromTo(103, iTargetSquare);				
	
				m_animateMoveType = ANIMATION_TYPE_STANDARD;
				setupAnimation_Multi((m_fastAnimation) ? 12 : 20, 15);						
				
				// Clears the custom overlays on the four table slots, such as the winning-card
				// mark, so they do not follow the cards off the table.
				for (int i = 0; i < 4; i++)
				{
					loadCustomImage(100 + i, -1, Bitmap.Config.RGB_565);
				}
				mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_EUCHRE_PIECE_SFX));					
				
			}
			else if (m_animateMoveInfo[0] == EMoveDeal)
			{
				m_SelectedSuit = -1;
				// An abandoned stage means the previous deal was thrown in; its redeal also posts
				// MESSAGE_EUCHRE_BID_ABANDONED. Fast or demo play skips the deal animation,
				// commits the deal and checks the board after 50 ms.
				if (eng_getGameStage() == EStageAbandoned)
				{
					if (!isDemo() && !m_fastAnimation)
					{
						startDealAnimation(m_SFXOn);
						mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_EUCHRE_BID_ABANDONED));
					}
					else
					{
						eng_playUserMove(m_animateMoveInfo);
						viewAccessMode = 1;
						mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(0), 50);									
					}
				}
				else
				{
					if (!isDemo() && !m_fastAnimation)
					{						
						startDealAnimation(m_SFXOn);						
					}
					else
					{
						eng_playUserMove(m_animateMoveInfo);
						viewAccessMode = 1;
						mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(0), 50);						
					}										
				}
			}
			else if (m_animateMoveInfo[0] == EMoveTrumpAccept)
			{
				// Clearing this flag makes the deck-removal step available again for this bid.
				m_removeDeckDone = false;
				
				clearAllDraggingAndAnimation();								
				if (isDemo())
				{
					eng_playUserMove(m_animateMoveInfo);
					viewAccessMode = 1;
					mActivityHandler.sendMessage(mActivityHandler.obtainMessage(0)); // just check board state
				}
				else if (m_animateMoveInfo[2] > 0)
				{
					// A bid above 0 is not committed here. The bidder is recorded and
					// MESSAGE_EUCHRE_TRUMP_ACCEPTED is posted. A pass, below, is committed at once
					// and posts MESSAGE_EUCHRE_BID_MADE.
					mLastBidMadeBy = eng_getCurrentPlayer();
					viewAccessMode = 1;
					mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_EUCHRE_TRUMP_ACCEPTED));
				}
				else
				{
					mLastBidMadeBy = eng_getCurrentPlayer();
					eng_playUserMove(m_animateMoveInfo);
					viewAccessMode = 1;
					mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_EUCHRE_BID_MADE));					
				}
			}
			else if (m_animateMoveInfo[0] == EMoveTrumpChoose)
			{
				m_removeDeckDone = false;
				
				clearAllDraggingAndAnimation();								
				if (isDemo())
				{
					eng_playUserMove(m_animateMoveInfo);
					viewAccessMode = 1;
					mActivityHandler.sendMessage(mActivityHandler.obtainMessage(0)); // just check board state
				}
				else if (m_animateMoveInfo[2] > 0)
				{
					mLastBidMadeBy = eng_getCurrentPlayer();
					// The named suit is kept for whatever handles MESSAGE_EUCHRE_BID_MADE_2.
					mLastBidMade = m_animateMoveInfo[1];
					viewAccessMode = 1;
					mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_EUCHRE_BID_MADE_2));
				}
				else
				{
					mLastBidMadeBy = eng_getCurrentPlayer();
					eng_playUserMove(m_animateMoveInfo);
					viewAccessMode = 1;
					mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_EUCHRE_BID_MADE));					
				}
			}
			else
			{
				gameSpecificMakeMove(false);
				viewAccessMode = 1;
				mActivityHandler.sendMessage(mActivityHandler.obtainMessage(0)); // just check board state
			}
			
			// The move may have changed whose turn it is, so undo and menu availability are
			// recomputed.
			updateUndoAndMenuButtons();				
			return true;
		}		
	} 
	
	/**
	 * First step of seat 0 naming trump. The hand cards fly to square 999 off the left edge, and
	 * the deck (102) and under-card (302) fly off to 303. Clearing m_ReorderAnimShowDone lets
	 * gameSpecificGetNextAnimation then commit the choice and bring the re-sorted hand back.
	 */
	public void playAnimationAfterChosenTrump()
	{
		m_ReorderAnimShowDone = false;
		int[] playerHand = getOrderedHand(0);		
		getHandPositions(playerHand);
		GridSquareBase tableCardSquare = getSquare(999);
		
		clearAllDraggingAndAnimation();
		for (int y = 0; y < m_maxCards; y++)
		{
			int cardID = playerHand[y];
			if (cardID == -1)
			{
				break;
			}
			
			int cardOnBoard = -1;
			for (int z = 0; z < m_maxCards; z++)
			{
				if (m_cardShortcuts[z].floaterTypeID == cardID)
				{
					cardOnBoard = z;
					break;						
				}
			}				
			if (cardOnBoard != -1)
			{	
				if (y < m_maxCards)
				{
					setBeingAnimated_FromToXY(m_cardShortcuts[cardOnBoard].id, tableCardSquare.posX, tableCardSquare.posY);			
				}
			}
		}
		setBeingAnimated_FromTo(102, 303);	
		setBeingAnimated_FromTo(302, 303);	
		mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_EUCHRE_PIECE_SFX));
		m_animateMoveType = ANIMATION_TYPE_STANDARD;
		setupAnimation_Multi_Offset((m_fastAnimation) ? 20 : 40, 10);
	}
	
	/**
	 * Called for seat 0's answer to the face-up card. The move is built as [type, 0, bid, current
	 * seat]. A bid above 0 starts the take-card animation, which commits the move in
	 * prepareTakeFaceUpCardAnimation. A pass is committed immediately.
	 */
	public boolean playTrumpAcceptMove(int playerBid)
	{
		m_animateMoveInfo = new int[4];		
		m_animateMoveInfo[0] = EMoveTrumpAccept;
		m_animateMoveInfo[1] = 0;		
		m_animateMoveInfo[2] = playerBid;
		m_animateMoveInfo[3] = eng_getCurrentPlayer();
		
		// refreshBoardState treats bid 1 as accept, 4 as alone and 0 as pass for this stage.
		if (playerBid > 0)
		{
			startTakeFaceUpAnim();
		}
		else
		{
						
			mLastBidMadeBy = eng_getCurrentPlayer();			
			eng_playUserMove(m_animateMoveInfo);
			viewAccessMode = 1;
			mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_EUCHRE_BID_MADE));					
		}
				
		updateUndoAndMenuButtons();				
		return true;	
	}
	/**
	 * Called for seat 0's trump choice, with move [type, suit, bid, current seat]. A bid above 0
	 * runs playAnimationAfterChosenTrump, and the engine receives the move in the reorder step. A
	 * pass is committed at once.
	 */
	public boolean playTrumpChooseMove(int playerBid, int suit)
	{
		m_animateMoveInfo = new int[4];
		m_animateMoveInfo[0] = EMoveTrumpChoose;
		m_animateMoveInfo[1] = suit;		
		m_animateMoveInfo[2] = playerBid;
		m_animateMoveInfo[3] = eng_getCurrentPlayer();
				
		if (playerBid > 0)
		{			
			mLastBidMadeBy = eng_getCurrentPlayer();			
			playAnimationAfterChosenTrump();
		}
		else
		{						
			mLastBidMadeBy = eng_getCurrentPlayer();			
			eng_playUserMove(m_animateMoveInfo);
			viewAccessMode = 1;
			mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_EUCHRE_BID_MADE));					
		}
				
		updateUndoAndMenuButtons();				
		return true;	
	}
	@Override
	public void postAnimationRefreshBoardState(boolean refreshingNow)
	{		
		// Partial UI-jump animations skip the refresh so the board is not rebuilt mid-sequence.
		if (m_animateMoveType != ANIMATION_TYPE_PART_JUMP_UI)
		{
			refreshBoardState(refreshingNow);
		}
	}
	/**
	 * Sizes the cards from the view and places every table, off-screen and deal-stack square. The
	 * hand squares get only their size here; refreshBoardState sets their positions.
	 */
	@Override 
	public void postRefreshGridPositionsSpecific(int width, int height)
	{
		// The card height is a 4.5th of the view height and the width follows the 108:150 aspect
		// ratio. For an 800-tall view that gives 177 by 127; the float-to-short casts truncate.
		m_cardSizeY = (short) (mControlHeight / 4.5f);		
		m_cardSizeX = (short) (m_cardSizeY * KCardAspectRatio);

		int extraSpacePerCard = (mControlWidth - m_cardSizeX) / 12;
		float minSpacePerCard = m_cardSizeX / 3.5f;		
		
		// If the spare width per card would be under a 3.5th of a card, the cards are sized from
		// the width instead. Width 480, height 800: the spare is (480 − 127)/12 = 29, below the
		// minimum of 36. Width 480/4.2 gives 114 and height 114/0.72 gives 158.
		if (extraSpacePerCard < minSpacePerCard)
		{
			m_cardSizeX = (short) (mControlWidth / 4.2f);
			m_cardSizeY = (short) (m_cardSizeX / KCardAspectRatio);			
		}		
		
		if (isDemo())
		{
			// Demo boards use larger cards, a quarter of the view height.
			m_cardSizeY = (short) (mControlHeight / 4f);
			m_cardSizeX = (short) (m_cardSizeY * KCardAspectRatio);			
		}
		m_shadowShift = (short) (m_cardSizeX / 10);			
		
		// The face image covers 98/108 by 136/150 of the card and is centred by half the
		// difference. For a 127-wide card that is 115 wide with a 6-pixel border. The custom
		// overlay is larger than the card, 145 wide, so its border is negative (−9) and it spills
		// past the edges.
		final short extraSizeX = (short) (m_cardSizeX * 98 / 108);
		final short extraSizeY = (short) (m_cardSizeY * 136 / 150);
		final short extraBorderLeft = (short) ((m_cardSizeX - extraSizeX) / 2);
		final short extraBorderTop = (short) ((m_cardSizeY - extraSizeY) / 2);	
		
		final short customSizeX = (short) (m_cardSizeX * 124 / 108);
		final short customSizeY = (short) (m_cardSizeY * 166 / 150);
		final short customBorderLeft = (short) ((m_cardSizeX - customSizeX) / 2);
		final short customBorderTop = (short) ((m_cardSizeY - customSizeY) / 2);
		
		m_selectedCardJump = (short) (m_cardSizeY / 3);
		
		// Caches hand squares 0..14 in m_cardShortcuts, which the selection and animation code
		// index by hand slot.
		for (int i = 0; i < m_maxCards; i++)
		{
			GridSquareBase gridSquare = getSquare(i);
			m_cardShortcuts[i] = gridSquare;
			gridSquare.sizeX = m_cardSizeX;
			gridSquare.sizeY = m_cardSizeY;
			gridSquare.extraSizeX = extraSizeX;
			gridSquare.extraSizeY = extraSizeY;
			gridSquare.extraShiftX = extraBorderLeft;
			gridSquare.extraShiftY = extraBorderTop;
		}

		// Table slots surround the centre. 100 is half a card below it, 102 half a card above it,
		// and 101 and 103 half a card plus a 1/40 gap to the left and right.
		for (int i = 100; i < 104; i++)
		{
			GridSquareBase gridSquare = getSquare(i);
			m_tableShortcuts[i - 100] = gridSquare;
			gridSquare.sizeX = m_cardSizeX;
			gridSquare.sizeY = m_cardSizeY;
			gridSquare.extraSizeX = extraSizeX;
			gridSquare.extraSizeY = extraSizeY;
			gridSquare.extraShiftX = extraBorderLeft;
			gridSquare.extraShiftY = extraBorderTop;
			gridSquare.customSizeX = customSizeX;
			gridSquare.customSizeY = customSizeY;
			gridSquare.customShiftX = customBorderLeft;
			gridSquare.customShiftY = customBorderTop;
			
			gridSquare.posY = (short)(height / 2 - m_cardSizeY / 2);
			gridSquare.posX = (short)(width / 2 - m_cardSizeX / 2);
			
			int cardGap = m_cardSizeX / 40;
			
			if (i == 100) // human
			{
				gridSquare.posY += m_cardSizeY / 2;				
			}
			else if (i == 101)
			{
				gridSquare.posX -= (m_cardSizeX / 2 + cardGap);
			}
			else if (i == 102)
			{
				gridSquare.posY -= (m_cardSizeY / 2);				
			}
			else if (i == 103)
			{
				gridSquare.posX += (m_cardSizeX / 2 + cardGap);				
			}
			if (isDemo())
			{
				gridSquare.posY -= m_cardSizeY / 5;
			}
			if (i == 100)
			{
				// The hand is raised by a quarter of the gap between slot 100's bottom and the
				// plain hand baseline. For height 800 and a 177 card: slot 100 spans 400..577, the
				// baseline is 623, the gap is 46, and the raise is 11.
				m_cardPosYBonusForPaid = (short) (((mControlHeight - m_cardSizeY) - (gridSquare.posY + m_cardSizeY)) / 4);
			}
		}
		
		GridSquareBase gridSquare = getSquare(102);
		GridSquareBase dealCard = getSquare(302);
		dealCard.sizeX = m_cardSizeX;
		dealCard.sizeY = m_cardSizeY;
		dealCard.extraSizeX = extraSizeX;
		dealCard.extraSizeY = extraSizeY;
		dealCard.extraShiftX = extraBorderLeft;
		dealCard.extraShiftY = extraBorderTop;
		dealCard.customSizeX = customSizeX;
		dealCard.customSizeY = customSizeY;
		dealCard.customShiftX = customBorderLeft;
		dealCard.customShiftY = customBorderTop;
		
		// The under-card 302 sits exactly behind the deck square 102, so a face-up card on 102
		// appears to rest on the pile.
		dealCard.posY = gridSquare.posY;
		dealCard.posX = gridSquare.posX;
		
		gridSquare = getSquare(303);
		gridSquare.sizeX = m_cardSizeX;
		gridSquare.sizeY = m_cardSizeY;
		gridSquare.extraSizeX = extraSizeX;
		gridSquare.extraSizeY = extraSizeY;
		gridSquare.extraShiftX = extraBorderLeft;
		gridSquare.extraShiftY = extraBorderTop;
		gridSquare.customSizeX = customSizeX;
		gridSquare.customSizeY = customSizeY;
		gridSquare.customShiftX = customBorderLeft;
		gridSquare.customShiftY = customBorderTop;
		
		gridSquare.posY = (short)(height / 2 - m_cardSizeY / 2);
		gridSquare.posX = (short)(width / 2 - m_cardSizeX / 2);		

		// 303 ends up past the top-right corner and serves only as the destination when the deck
		// is removed.
		gridSquare.posY -= (mControlHeight / 2 + m_cardSizeY / 2);
		gridSquare.posX += (mControlWidth / 2 + m_cardSizeX / 2);
		if (isDemo())
		{
			gridSquare.posY -= m_cardSizeY / 5;
		}
				
		// Seat squares sit just off each edge: 200 below, 201 left with an extra third of a card,
		// 202 above and 203 right. Cards fly from or to them out of view.
		for (int i = 200; i < 204; i++)
		{
			gridSquare = getSquare(i);
			gridSquare.sizeX = m_cardSizeX;
			gridSquare.sizeY = m_cardSizeY;			
			gridSquare.extraSizeX = extraSizeX;
			gridSquare.extraSizeY = extraSizeY;
			gridSquare.extraShiftX = extraBorderLeft;
			gridSquare.extraShiftY = extraBorderTop;
			
			gridSquare.posY = (short)(height / 2 - m_cardSizeY / 2);
			gridSquare.posX = (short)(width / 2 - m_cardSizeX / 2);
			
			if (i == 200) // human
			{
				gridSquare.posY += (mControlHeight / 2 + m_cardSizeY / 2);
			}
			else if (i == 201)
			{
				gridSquare.posX -= (mControlWidth / 2 + m_cardSizeX / 2 + m_cardSizeX / 3);
			}
			else if (i == 202)
			{
				gridSquare.posY -= (mControlHeight / 2 + m_cardSizeY / 2);				
			}
			else if (i == 203)
			{
				gridSquare.posX += (mControlWidth / 2 + m_cardSizeX / 2);				
			}		
			if (isDemo())
			{
				gridSquare.posY -= m_cardSizeY / 5;
			}
		}		
		
		for (int i = 400; i < 404; i++)
		{
			gridSquare = getSquare(i);
			gridSquare.sizeX = m_cardSizeX;
			gridSquare.sizeY = m_cardSizeY;			
			gridSquare.extraSizeX = extraSizeX;
			gridSquare.extraSizeY = extraSizeY;
			gridSquare.extraShiftX = extraBorderLeft;
			gridSquare.extraShiftY = extraBorderTop;
			
			gridSquare.posY = (short)(height / 2 - m_cardSizeY / 2);
			gridSquare.posX = (short)(width / 2 - m_cardSizeX / 2);
			
			if (i == 400) // human
			{
				gridSquare.posY += (mControlHeight / 2 + m_cardSizeY / 2);
			}
			else if (i == 401)
			{
				gridSquare.posX -= (mControlWidth / 2 + m_cardSizeX / 2 + m_cardSizeX / 3);
			}
			else if (i == 402)
			{
				gridSquare.posY -= (mControlHeight / 2 + m_cardSizeY / 2);				
			}
			else if (i == 403)
			{
				gridSquare.posX += (mControlWidth / 2 + m_cardSizeX / 2);				
			}		
			// The 400 and 600 squares repeat the seat positions shifted right by a sixth and a
			// third of a card, so a deal packet of two or three cards shows as a small fan.
			gridSquare.posX += m_cardSizeX / 6;
			if (isDemo())
			{
				gridSquare.posY -= m_cardSizeY / 5;
			}
		}
		
		for (int i = 600; i < 604; i++)
		{
			gridSquare = getSquare(i);
			gridSquare.sizeX = m_cardSizeX;
			gridSquare.sizeY = m_cardSizeY;			
			gridSquare.extraSizeX = extraSizeX;
			gridSquare.extraSizeY = extraSizeY;
			gridSquare.extraShiftX = extraBorderLeft;
			gridSquare.extraShiftY = extraBorderTop;
			
			gridSquare.posY = (short)(height / 2 - m_cardSizeY / 2);
			gridSquare.posX = (short)(width / 2 - m_cardSizeX / 2);
			
			if (i == 600) // human
			{
				gridSquare.posY += (mControlHeight / 2 + m_cardSizeY / 2);
			}
			else if (i == 601)
			{
				gridSquare.posX -= (mControlWidth / 2 + m_cardSizeX / 2 + m_cardSizeX / 3);
			}
			else if (i == 602)
			{
				gridSquare.posY -= (mControlHeight / 2 + m_cardSizeY / 2);				
			}
			else if (i == 603)
			{
				gridSquare.posX += (mControlWidth / 2 + m_cardSizeX / 2);				
			}
			gridSquare.posX += m_cardSizeX / 3;
			if (isDemo())
			{
				gridSquare.posY -= m_cardSizeY / 5;
			}
		}
	}
	
	// 0 re-sorts the human hand after taking the face-up card, otherwise the face-up card moves to that player
	public void prepareTakeFaceUpCardAnimation(int iPass)
	{
		// Seat 0 can see its hand, so it gets the re-sort path. Any other seat value sends the
		// deck card from 102 to that seat's off-screen square.
		if (iPass == 0)
		{
			clearAllDraggingAndAnimation();
			
			int[] playerHandInfo = getOrderedHand(0);			
			getHandPositions(playerHandInfo);
			
			// Snapshot of the hand before the card is taken, copied up to and including the -1 end
			// marker.
			int previousHand[] = new int[m_maxCards];
			for (int i = 0; i < m_maxCards; i++)
			{
				previousHand[i] = playerHandInfo[i];
				if (previousHand[i] == -1)
				{
					break;
				}
			}
									
			// The accept reaches the engine here, so gameSpecificMakeMove must not play it again.
			if (eng_isMoveLegal(m_animateMoveInfo))
			{
				eng_playUserMove(m_animateMoveInfo);
			}
			
			playerHandInfo = getOrderedHand(0);			
			getHandPositions(playerHandInfo);
			
			// find changing card
			for (int i = 0; i < m_maxCards; i++)
			{
				// The first card of the new hand missing from the snapshot is the one just taken,
				// and it goes to mReceivedCards[0].
				boolean isChangedCard = false;
				for (int z = 0; z < m_maxCards; z++)
				{
					if (previousHand[z] == playerHandInfo[i])
					{
						isChangedCard = true;
						break;						
					}
				}				
				if (!isChangedCard)
				{
					mReceivedCards[0] = (short)playerHandInfo[i];
					break;
				}								
			}
							
			for (int y = 0; y < m_maxCards; y++)
			{
				int cardID = playerHandInfo[y];
				if (cardID == -1)
				{
					break;
				}				
				int cardOnBoard = -1;
				for (int z = 0; z < m_maxCards; z++)
				{
					if (m_cardShortcuts[z].floaterTypeID == cardID)
					{
						cardOnBoard = z;
						break;						
					}
				}				
				if (cardOnBoard != -1)
				{	
					if (y < m_maxCards)
					{
						setBeingAnimated_FromToXY(m_cardShortcuts[cardOnBoard].id, m_cardPositionsX[y], m_cardPositionY);			
					}
				}
			}			

			m_animateMoveType = ANIMATION_TYPE_STANDARD;
			setupAnimation_Multi((m_fastAnimation) ? 10 : 20, 10);		
			// Leaving this false lets gameSpecificGetNextAnimation run its seat-0 accept step,
			// which slides the received card in from the deck.
			m_animateHandResetDone = false;
		}
		else
		{
			// Clears the custom overlays on the four table slots before the flight.
			setBeingAnimated_FromTo(102, 200 + iPass);
			m_animateMoveType = ANIMATION_TYPE_STANDARD;			
			setupAnimation_Multi((m_fastAnimation) ? 30 : 50, 15);			
			
			for (int i = 0; i < 4; i++)
			{
				loadCustomImage(100 + i, -1, Bitmap.Config.RGB_565);
			}
			mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_EUCHRE_PIECE_SFX));
		}		
	}	
	
	public boolean reInitViewMidGame(boolean isAIMove, boolean immediateRefresh)
	{
		// Rebuilds the grid from the board tables. With immediateRefresh the layout and all card
		// images are recomputed at once; otherwise that waits for the next size change or refresh.
		defineGrid(basicBoardIDs, basicBoardEstateX, basicBoardEstateY);
		
		if (immediateRefresh)
		{
			refreshGridPositions(mControlWidth, mControlHeight);		
            refreshBoardState(false);
		}
		return true;
	}		
	
	@Override
	public void refreshBoardState(boolean refreshingNow)
	{
		// Rebuilds the whole board from the engine: deck and table cards, the bidding panels, the
		// trump indicator and seat 0's hand with dimming.
		clearGridSquareTempData();
				
        // The legal-move count is cached for the button and dimming loops below, which read moves
        // by index through eng_getMoveData.
        m_currentLegalMoveCount = eng_generateLegalMoves();
        
        // Loads card_drop onto square 102 only to record its bitmap index in mShadowImage for
        // DrawDropShadows, then clears 102 again.
        loadFloaterImage(102, R.drawable.card_drop, (short) -1, Bitmap.Config.ARGB_8888);
        mShadowImage = getSquare(102).floaterImageID;
        loadFloaterImage(102, -1, (short) -1, Bitmap.Config.ARGB_8888);
        
		int[] images = cards[m_pieceType];								
		int[] playerHandInfo = getOrderedHand(0);			
        getHandPositions(playerHandInfo);
        int[] tableCards = eng_getTableCards();
        int trumpCard = eng_getTopCard();
        int stage = eng_getGameStage();        
        
        // Bidding stages from accept through discard show the deck in square 102. During trump
        // choice, or with no face-up card, the deck shows a plain back. Otherwise the face-up card
        // shows on 102 over a back on 302. Demo boards skip the deck.
        if (stage >= EStageTrumpAccept && stage <= EStageDiscard)
        {
        	if (!isDemo())
        	{
        		int faceUpCard = eng_getFaceupCard();                
	        	loadCustomImage(102, -1, Bitmap.Config.RGB_565);
	        	if ((faceUpCard <= 0) || (stage == EStageTrumpChoose))
	        	{
		    		loadFloaterImage(102, cardBacks[m_pieceType], (short) -1, Bitmap.Config.ARGB_4444);
			        loadExtraImage(102, -1, Bitmap.Config.RGB_565);		    
	        	}
	        	else        	
	            {		            
		            loadFloaterImage(302, cardBacks[m_pieceType], (short) -1, Bitmap.Config.ARGB_4444);
			        loadExtraImage(302, -1, Bitmap.Config.RGB_565);		        		        	
	        		loadFloaterImage(102, cardBackdrops[m_pieceType], (short) faceUpCard, Bitmap.Config.ARGB_4444);
	    		    loadExtraImage(102, images[faceUpCard], Bitmap.Config.RGB_565);    		    
	            }
	        }
        }
        else
        {        
        	loadFloaterImage(302, -1, (short) -1, Bitmap.Config.ARGB_4444);
	        loadExtraImage(302, -1, Bitmap.Config.RGB_565);
	        
	    	for (int i = 0; i < 4; i++)
			{
		    	int targetImage = 100 + i;				
		    	loadCustomImage(targetImage, -1, Bitmap.Config.RGB_565);		    	        
		        
	    		// Outside bidding, each table slot shows its seat's played card or is cleared. A
	    		// card equal to eng_getTopCard gets the winning overlay when that option is on.
	    		if (tableCards[i] <= 0)
		        {
		    		loadFloaterImage(targetImage, -1, (short) -1, Bitmap.Config.ARGB_4444);
		    		loadExtraImage(targetImage, -1, Bitmap.Config.RGB_565);
		        }
		        else
	    		{		        	    	        	    		    				
	        		loadFloaterImage(targetImage, cardBackdrops[m_pieceType], (short) tableCards[i], Bitmap.Config.ARGB_4444);
	    		    loadExtraImage(targetImage, images[tableCards[i]], Bitmap.Config.RGB_565);		    		    
	        		
	        		if (m_showWinningCard)
	            	{			            		
						if (trumpCard == tableCards[i])
						{							
							loadCustomImage(targetImage, R.drawable.winning_overlay, Bitmap.Config.ARGB_8888);					
						}    
	            	}
	    		}            	            	
			}	    		    
        }        
   		// All four panels are hidden first, so at most one bidding panel and the trump indicator
   		// end up visible.
   		if (stage >= EStageStartOfMatch)             
    	{     		
	    	// player identifiers
	    	if (m_trumpLayout1 != null)
	    	{
	    		m_trumpLayout1.setVisibility(View.INVISIBLE);
	    		m_trumpLayout2.setVisibility(View.INVISIBLE);
	    		m_trumpLayout3.setVisibility(View.INVISIBLE);
	    		m_trumpLayout4.setVisibility(View.INVISIBLE);
	    		
	    		if (isHumanMove())
	    		{
		    		if (stage == EStageTrumpAccept)
		    		{		    		
		    			m_trumpLayout1.setVisibility(View.VISIBLE);
		    			
		    			Button passButton = m_trumpLayout1.findViewById(R.id.passbutton);
		    	    	Button aloneButton = m_trumpLayout1.findViewById(R.id.ButtonGoAlone1);
				    	Button acceptButton = m_trumpLayout1.findViewById(R.id.acceptbutton);
				    	
				    	// Every answer starts faded and disabled. A button is enabled only when
				    	// the engine lists a matching accept move: bid 1 for accept, 4 for alone,
				    	// 0 for pass.
				    	passButton.setBackgroundResource(R.drawable.src_blank_faded);
				    	passButton.setEnabled(false);
				    	acceptButton.setBackgroundResource(R.drawable.src_blank_faded);
				    	acceptButton.setEnabled(false);
				    	aloneButton.setBackgroundResource(R.drawable.src_blank_faded);
				    	aloneButton.setEnabled(false);		    	
		    	    	
				    	for (int i = 0; i < m_currentLegalMoveCount; i++)
				    	{
				    		mMoveData = eng_getMoveData(i);
				    		
				    		if (mMoveData[0] == EMoveTrumpAccept)
				    		{
				    			if (mMoveData[2] == 1)
				    			{		    			
				    				acceptButton.setBackgroundResource(R.drawable.src_blank);
				    				acceptButton.setEnabled(true);		
				    			}
				    			else if (mMoveData[2] == 4)
				    			{		    			
				    				aloneButton.setBackgroundResource(R.drawable.src_blank);
				    				aloneButton.setEnabled(true);	    				
				    			}
				    			else if (mMoveData[2] == 0)
				    			{		    			
				    				passButton.setBackgroundResource(R.drawable.src_blank);
				    				passButton.setEnabled(true);	    				
				    			}		    			
				    		}
				    	}
				    	// A hinted answer gets the hint background and is enabled even if the loop
				    	// above did not enable it.
				    	if (m_hintMoveInfo != null && m_hintMoveInfo[0] == EMoveTrumpAccept && m_hintMoveInfo[2] == 1)
				    	{
				    		acceptButton.setBackgroundResource(R.drawable.src_blank_hint);
				    		acceptButton.setEnabled(true);					    		
				    	}
				    	else if (m_hintMoveInfo != null && m_hintMoveInfo[0] == EMoveTrumpAccept && m_hintMoveInfo[2] == 4)
				    	{
				    		aloneButton.setBackgroundResource(R.drawable.src_blank_hint);
				    		aloneButton.setEnabled(true);					    		
				    	}
				    	else if (m_hintMoveInfo != null && m_hintMoveInfo[0] == EMoveTrumpAccept && m_hintMoveInfo[2] == 0)
				    	{
				    		passButton.setBackgroundResource(R.drawable.src_blank_hint);
				    		passButton.setEnabled(true);					    		
				    	}
		    		}
		    		else if (stage == EStageTrumpChoose)
		    		{		    		
		    			m_trumpLayout2.setVisibility(View.VISIBLE);		    			
		    			
		    			ImageButton suit1 = m_trumpLayout2.findViewById(R.id.suit1);
	    	    		ImageButton suit2 = m_trumpLayout2.findViewById(R.id.suit2);
	    	    		ImageButton suit3 = m_trumpLayout2.findViewById(R.id.suit3);
	    	    		ImageButton suit4 = m_trumpLayout2.findViewById(R.id.suit4);
	    	    		// The buttons run hearts, clubs, diamonds, spades, matching the raw suit
	    	    		// values 0, 32, 16, 48. The selected suit's button shows its on image.
	    	    		if (m_SelectedSuit == K_Hearts_Raw)
	    	    		{
	    	    			suit1.setImageResource(R.drawable.src_hearts_button_on);
	    	    		}
	    	    		else
	    	    		{
	    	    			suit1.setImageResource(R.drawable.src_hearts_button);
	    	    		}
	    	    		if (m_SelectedSuit == K_Clubs_Raw)
	    	    		{
	    	    			suit2.setImageResource(R.drawable.src_clubs_button_on);
	    	    		}
	    	    		else
	    	    		{
	    	    			suit2.setImageResource(R.drawable.src_clubs_button);
	    	    		}
	    	    		if (m_SelectedSuit == K_Diamonds_Raw)
	    	    		{
	    	    			suit3.setImageResource(R.drawable.src_diamonds_button_on);
	    	    		}
	    	    		else
	    	    		{
	    	    			suit3.setImageResource(R.drawable.src_diamonds_button);
	    	    		}
	    	    		if (m_SelectedSuit == K_Spades_Raw)
	    	    		{
	    	    			suit4.setImageResource(R.drawable.src_spades_button_on);
	    	    		}
	    	    		else
	    	    		{
	    	    			suit4.setImageResource(R.drawable.src_spades_button);
	    	    		}
		    			
	    	    		suit1.setEnabled(true);
	    	    		suit2.setEnabled(true);
	    	    		suit3.setEnabled(true);
	    	    		suit4.setEnabled(true);
	    	    		
	    	    		suit1.setAlpha(255);
	    	    		suit2.setAlpha(255);
	    	    		suit3.setAlpha(255);
	    	    		suit4.setAlpha(255);
	    	    		
		    			// Card ids hold the raw suit plus the rank, so id / 16 gives the suit
		    			// index. For example, 43 / 16 = 2, which is K_Clubs, so the clubs button
		    			// is greyed and cannot be chosen.
		    			int suitUsed = eng_getFaceupCard() / 16;
		    			if (suitUsed == K_Hearts)
		    			{
		    				suit1.setEnabled(false);
		    				suit1.setAlpha(64);		    				
		    			}
		    			else if (suitUsed == K_Clubs)
		    			{
		    				suit2.setEnabled(false);
		    				suit2.setAlpha(64);		    				
		    			}
		    			else if (suitUsed == K_Diamonds)
		    			{
		    				suit3.setEnabled(false);
		    				suit3.setAlpha(64);		    				
		    			}
		    			else if (suitUsed == K_Spades)
		    			{
		    				suit4.setEnabled(false);
		    				suit4.setAlpha(64);		    				
		    			}
		    			
		    			Button passButton = m_trumpLayout2.findViewById(R.id.passbutton2);
		    	    	Button aloneButton = m_trumpLayout2.findViewById(R.id.ButtonGoAlone2);
				    	Button acceptButton = m_trumpLayout2.findViewById(R.id.acceptbutton2);
				    	
				    	// Accept and alone are enabled only after a suit has been picked. Pass
				    	// depends on the engine offering a pass in its legal moves.
				    	if (m_SelectedSuit != -1)
				    	{
				    			acceptButton.setBackgroundResource(R.drawable.src_blank);
					    		acceptButton.setEnabled(true);		
					    		aloneButton.setBackgroundResource(R.drawable.src_blank);
					    		aloneButton.setEnabled(true);		
				    	}
				    	else
				    	{
				    		acceptButton.setBackgroundResource(R.drawable.src_blank_faded);
				    		acceptButton.setEnabled(false);	
				    		aloneButton.setBackgroundResource(R.drawable.src_blank_faded);
				    		aloneButton.setEnabled(false);	
				    	}
				    	passButton.setBackgroundResource(R.drawable.src_blank_faded);
				    	passButton.setEnabled(false);				    	
				    	
				    	for (int i = 0; i < m_currentLegalMoveCount; i++)
				    	{
				    		mMoveData = eng_getMoveData(i);
				    		
				    		if (mMoveData[0] == EMoveTrumpChoose)
				    		{
				    			if (mMoveData[2] == 0)
				    			{
				    				passButton.setBackgroundResource(R.drawable.src_blank);
					    			passButton.setEnabled(true);
				    			}
				    		}
				    	}
				    	if (m_hintMoveInfo != null && m_hintMoveInfo[0] == EMoveTrumpChoose)
				    	{
					    	// In this stage the hint uses bid 2 for accept, 4 for alone and 0 for
					    	// pass.
					    	if (m_hintMoveInfo[2] == 2)
					    	{
					    		acceptButton.setBackgroundResource(R.drawable.src_blank_hint);
					    		acceptButton.setEnabled(true);
					    	}
					    	else if (m_hintMoveInfo[2] == 4)
					    	{
					    		aloneButton.setBackgroundResource(R.drawable.src_blank_hint);
					    		aloneButton.setEnabled(true);
					    	}
					    	else if (m_hintMoveInfo[2] == 0)
					    	{
					    		passButton.setBackgroundResource(R.drawable.src_blank_hint);
					    		passButton.setEnabled(true);
					    	}
				    	}					    	
		    		}
		    		else if (stage == EStageDiscard)
		    		{		    			
		    			m_textPrompt.setText(R.string.trump3_prompt3);
		    			m_trumpLayout3.setVisibility(View.VISIBLE);
		    		}
	    		}
	    		else
	    		{	    		
		    		// On another seat's turn only a prompt shows that the seat is bidding.
		    		if (stage == EStageTrumpAccept)
		    		{
		    			m_textPrompt.setText(R.string.trump3_prompt1);
		    			m_trumpLayout3.setVisibility(View.VISIBLE);
		    		}
		    		else if (stage == EStageTrumpChoose)
		    		{
		    			m_textPrompt.setText(R.string.trump3_prompt2);
		    			m_trumpLayout3.setVisibility(View.VISIBLE);
		    		}		    		
	    		}	    					    					    		
	    		int trumpSuit = eng_getTrumpSuit();	
	    		// The trump indicator shows from discard until before the abandoned stage, and
	    		// only once a trump suit has been set.
	    		if ((stage >= EStageDiscard) && (stage < EStageAbandoned) && (trumpSuit != K_NoSuit_Raw))
	    		{
	    			m_trumpLayout4.setVisibility(View.VISIBLE);
	    			if (trumpSuit == K_Hearts_Raw)
	    			{
	    				m_trumpImage.setImageResource(R.drawable.suit_hearts);
	    			}
	    			else if (trumpSuit == K_Clubs_Raw)
	    			{
	    				m_trumpImage.setImageResource(R.drawable.suit_clubs);
	    			}
	    			else if (trumpSuit == K_Diamonds_Raw)
	    			{
	    				m_trumpImage.setImageResource(R.drawable.suit_diamonds);
	    			}
	    			else
	    			{
	    				m_trumpImage.setImageResource(R.drawable.suit_spades);
	    			}
	    		}
	    	}
	    	// Parks square 999 one card width left of the view on the hand row, ready for the
	    	// trump-choice reorder animation.
	    	GridSquareBase tempSquare = getSquare(999);
			tempSquare.posX = (short) -m_cardSizeX;
			tempSquare.posY = m_cardPositionY;		
	    	if (stage < EStageRoundOver)
	    	{
		        for (int i = 0; i < m_maxCards; i++)
				{	        		
		        	GridSquareBase sq = getSquare(i);		        		
		        	sq.posX = m_cardPositionsX[i];
		        	sq.posY = m_cardPositionY;
		        	
		            // On a human turn the highlighted card is raised by m_selectedCardJump to show
		            // it is picked.
		            if ((isHumanMove()) && (mHighlightedID == i))
		        	{
		        		sq.posY -= m_selectedCardJump;		        		
		        	}	  
		            
	        		if (playerHandInfo[i] < 0)
		        	{
	        			loadFloaterImage(i, -1, (short) -1, Bitmap.Config.ARGB_4444);
	    				loadExtraImage(i, -1, Bitmap.Config.RGB_565);					
	    				
	                	loadHighlightImage(i, -1);
		        	}
		        	else
		        	{           		            		
		        		// With show-legal-moves on in trick play only legal cards stay bright, and
		        		// every card is dimmed while seat 0 sits out.
		        		boolean isPlayable = true;
		        		// With show-legal-moves on during seat 0's trick-play turn, a card stays
		        		// bright only when some legal trick-play move names it.
		        		if (m_showLegalMoves && (eng_getGameStage() == EStageTrickPlay) && isHumanMove())
		                {                 
		        			isPlayable = false;				                
		                 	for (int z = 0; z < m_currentLegalMoveCount; z++)
				    		{
				    			mMoveData = eng_getMoveData(z);				    		
				    			if ((mMoveData[0] == EMoveTrickPlay) && (mMoveData[1] == playerHandInfo[i]))
				    			{		    	       	   	
				    				isPlayable = true;		
				    				break;			    				
				    			}
				    		}		
		                }
		        		
		        		// While seat 0's partner plays alone, every card in the hand is dimmed.
		        		if (getPlayerStatus(0) == K_SitOut)
		        		{
		        			isPlayable = false;
		        		}		        		
		        		
		        		loadFloaterImage(i, cardBackdrops[m_pieceType], (short) playerHandInfo[i], Bitmap.Config.ARGB_4444);		        		
		    			loadExtraImage(i, images[playerHandInfo[i]], Bitmap.Config.RGB_565);	
		    			
		    			if (isPlayable)
		    			{
		    				loadHighlightImage(i, -1);		    				
		    			}
		    			else
		    			{	       
		            		loadHighlightImage(i, R.drawable.card_overlay);
		    			}
		        	}
			    }      
	    	}
    	}
		updateUndoAndMenuButtons();
		
		// Seat indicators are not updated during a transition (mode 1).
		if (viewAccessMode != 1)
		{
			updatePlayerIndicators(true, false);
		}
		
	    invalidate();	    
	}
	
	public void repositionGameInReview(int moveIndex)
	{
		// Moves the engine to the given history index and redraws from there.
		eng_jumpToGivenMove(moveIndex);
		refreshBoardState(false);
	}
	
	public void resetAfterHint()
	{
		mHighlightedID = -1;
		mPieceSelected = false;
		refreshBoardState(false);
	}

	/**
	 * Undo. With a card highlighted, the first press only drops the highlight. Otherwise moves are
	 * rewound until it is a human's turn or the history is empty, so one press also removes the AI
	 * moves since the human's last turn. Nothing happens during a transition or with an empty
	 * history.
	 */
	public void rewindSingleMove(boolean isIntentional)
	{
		m_hintMoveInfo = null;
		m_SelectedSuit = -1;
		boolean bIsMoveDataValid = (viewAccessMode == 0) && (eng_getCurrentMoveInHistory() > 0);
		if (!bIsMoveDataValid)
		{
        	return;
		}
			
		final boolean bDeselectOnly = (mHighlightedID != -1);
		if (bDeselectOnly)
		{
			mHighlightedID = -1;
			refreshBoardState(false);
		}
		else
		{
			if (isIntentional)
			{
		   		mHighlightedID = -1;	 
			}
    		
    		do	
    		{
	    		eng_rewindSingleMove();
	    		mHighlightedID = -1;
		    	m_hintSquare1 = -1;
		    	m_hintSquare2 = -1;
				mPieceSelected = false;
				// Setting the abandon flag means a search still running posts no result for a
				// position that no longer exists.
				m_abandonSearch = true;
    		} 
    		while (isAIMove() && eng_getCurrentMoveInHistory() > 0);
    		
    		refreshBoardState(false);    		
		}   		    		
	}	
	
    /**
     * Returns the hand square under the point, or null. Only the hand row's y band is tested,
     * using the resting row rather than the raised highlight.
     */
    public GridSquareBase selectCard(short xPos, short yPos, boolean isHoverRequestOnly)
	{
    	if (mHighlightedID != -1)
		{
			if (!isHoverRequestOnly)
		    {
    		  if ((yPos >= m_cardPositionY) && (yPos < m_cardPositionY + m_cardSizeY))
			  {
				// A highlighted card keeps a wider target: from its left edge to the next card's
				// left edge (its own right edge for the last slot), padded by width/40 on each side.
				// Pressing inside its visible strip returns it again instead of a neighbour.
				short leftBound = m_cardShortcuts[mHighlightedID].posX;					
				int rightBound = m_cardShortcuts[mHighlightedID].posX + m_cardShortcuts[mHighlightedID].sizeX;
				if (mHighlightedID < m_maxCards - 1)
				{					
					rightBound = m_cardShortcuts[mHighlightedID + 1].posX;
				}
				leftBound -= (mControlWidth / 40);
				rightBound += (mControlWidth / 40);
				
				if ((xPos >= leftBound) && (xPos <= rightBound))
				{
					// return the highlight card
					return m_cardShortcuts[mHighlightedID];
				}
			  }					  
		    }
		}
    	
    	// The scan runs from the highest slot down and returns the first card whose full rectangle
    	// holds the point; with overlapping cards that is the higher slot.
    	m_selectionPctX = 0;
    	m_selectionPctY = 0;        	    	
        for (int i = m_maxCards - 1; i >= 0; i--)
		{		      	
            GridSquareBase gridSquare = m_cardShortcuts[i];			          		                    
            if (gridSquare.floaterTypeID == -1)
            {               
            	// only care about what is drawn
            }
            else
            {
            	if ((yPos < m_cardPositionY) || (yPos >= m_cardPositionY + m_cardSizeY))
				{
                   	// only care about the pieces in the box
				}
                else
            	{
		            if ((xPos < gridSquare.posX) || (xPos >= gridSquare.posX + gridSquare.sizeX))
					{
                       // only care about pieces in the box
					}
					else
					{
                        // topmost card under the pointer
						int selfX = xPos - gridSquare.posX;
						int selfY = yPos - gridSquare.posY;
	    				// Records where the press fell inside the card as percentages. For
	    				// example, a press at x 315 on a card spanning 290..390 gives 25.
	    				m_selectionPctX = (short) (selfX * 100 / gridSquare.sizeX);
	    				m_selectionPctY = (short) (selfY * 100 / gridSquare.sizeY);
                        return gridSquare;
					}
                }
			}                           	        
		}
		return null;
	}
		
	/**
	 * Pointer press. It returns true only when a card was picked up or highlighted, and false when
	 * the press played a card, cleared a trick or did nothing.
	 */
	@Override
	public boolean selectPieceFromPointer(short mousePositionX, short mousePositionY)
    {    	
	    if (isGameOver() || m_boardLocked)
	    {
	    	return false;
	    }
	    else
	    {
	    	if (m_inactiveBoard)
	    	{
	    		return false;
	    	}
	    	
	    	// A press during a hint search abandons that search so its result never arrives.
	    	if (isHintThinkingInProgress())
	    	{
	    		abandonAISearch();
	    	}
	    	
	    	int stage = eng_getGameStage();
	    	boolean isHuman = isHumanMove();	    	
	    	// With tap-to-clear on, a press during trick resolution commits the resolution and
	    	// sends the four table cards to the winner's square, the same as the automatic path in
	    	// playAIMove.
	    	if ((stage == EStageResolveTrickScore) && m_tapToClearTrick)
	    	{
	    		m_animateMoveInfo = eng_getMoveData(0);
    			eng_playUserMove(m_animateMoveInfo);
    			
    			int iTargetSquare = 200 + eng_getLastWinner();
    			clearAllDraggingAndAnimation();
    			setBeingAnimated_FromTo(100, iTargetSquare);							
    			setBeingAnimated_FromTo(101, iTargetSquare);
    			setBeingAnimated_FromTo(102, iTargetSquare);
    			setBeingAnimated_FromTo(103, iTargetSquare);				
    	
    			m_animateMoveType = ANIMATION_TYPE_STANDARD;
    			setupAnimation_Multi((m_fastAnimation) ? 12 : 20, 15);						
    			
    			for (int i = 0; i < 4; i++)
    			{
    				loadCustomImage(100 + i, -1, Bitmap.Config.RGB_565);
    			}
    			
    			updateUndoAndMenuButtons();
    			
    			mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_EUCHRE_PIECE_SFX));					
	    		
	    		return false;
	    	}
	    	else if (((stage == EStageTrickPlay) || (stage == EStageDiscard) ) && (isHuman))
	    	{		    			
		        boolean pickUpPiece = true;
	    		mPieceSelected = true;
	    		// A press on a card highlights it. A press off every card while a card is
	    		// highlighted plays that card if it is legal: a trick play flies to slot 100 and a
	    		// discard flies face down to the deck.
	    		GridSquareBase selectedSquare = selectCard(mousePositionX, mousePositionY, true);
	    		if (selectedSquare != null)
	    		{
	    			mHighlightedID = selectedSquare.id;
	    		}
	    		else
	    		{
	    			if (mHighlightedID != -1)
	    			{		    			    				
	    				if (((stage == EStageTrickPlay) || (stage == EStageDiscard)))
	    				{		    	    		
	    					GridSquareBase square = m_cardShortcuts[mHighlightedID];
	    					boolean moveValid = false;
							m_currentLegalMoveCount = eng_generateLegalMoves();
				    		
				    		// don't actually do the move until the animation has finished
				    		for (int i = 0; i < m_currentLegalMoveCount; i++)
							{
				    			m_animateMoveInfo = eng_getMoveData(i);
				    			
				    			if ((m_animateMoveInfo[0] == EMoveTrickPlay) && (m_animateMoveInfo[1] == square.floaterTypeID))
				    			{
				    				setupCardMoveAnim(false, mHighlightedID, 100, false);		          
				    				pickUpPiece = false;		    				
				    				moveValid = true;
				    				break;
				    			}
				    			
				    			if ((m_animateMoveInfo[0] == EMoveDiscard) && (m_animateMoveInfo[1] == square.floaterTypeID ))
				    			{
				    				setupCardMoveAnim(false, mHighlightedID, 102, true);	
				    				moveValid = true;
				    				pickUpPiece = false;
				    				break;
				    			}
				    		}
				    		
				    		// A highlighted card that is not legal posts the illegal-move notice
				    		// and drops the highlight, as gameSpecificFinishDrag does.
				    		if (!moveValid)
				    		{
				        		mMoveData = eng_getMoveFromHistory(eng_getCurrentMoveInHistory() - 1); 
				        		mIllegalMoveType = 0;
				        		mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_EUCHRE_ILLEGAL_MOVE));
						    	// reset the highlight
				    			mHighlightedID = -1;		    			
				    			refreshBoardState(false);
				    			pickUpPiece = false;
				    		}
	    					
	    				}	    		
	    				else
	    				{
	    					mHighlightedID = -1;	 
	    				}
	    			}
	    			else
	    			{
	    				mHighlightedID = -1;	 
	    			}
	    		}	    		
	    		
	    		if (pickUpPiece)
	    		{
	    			refreshBoardState(false);
	    			return true;
	    		}
	    	}		    	
	    }
	    return false;
    }	
	
	/**
	 * Moves every animated square to the new shift and rotation. It redraws only the union of each
	 * square's old and new bounds, including the shadow. The 9999 and 0 starting values are there
	 * to be replaced by the first square's bounds.
	 */
	@Override
	public void setDragShift(int shiftX, int shiftY, float floaterRotation, boolean extendedShadow)
	{
		int toChangeLeft = 9999;
		int toChangeTop = 9999;
		int toChangeRight = 0;
		int toChangeBottom = 0;
		
		for (int i = 0; i < importantSquares.length; i++)
		{
			GridSquareBase sq = importantSquares[i];
		
			if (sq.beingAnimated)
			{		 
				int minX = sq.posX;
				int minY = sq.posY;
				int sizeX = sq.sizeX + m_shadowShift;
				int sizeY = sq.sizeY + m_shadowShift;
				
				// With room for rotation, the bounds become a square of the larger side scaled by
				// 10/7, centred on the card. For example, a 127 by 177 card with a 12 shadow gives
				// 139 by 189, then a 189 square, then 270, which moves minX back by 71 and minY by
				// 46.
				if (extendedShadow)
				{
					if (sizeX > sizeY)
					{
						sizeY = sizeX;
					}
					else
					{
						sizeX = sizeY;
					}
					
					sizeX = (sizeX * 10) / 7;
					sizeY = (sizeY * 10) / 7;
							
					int growX = sizeX - sq.sizeX;
					int growY = sizeY - sq.sizeY;
					
					minX -= growX / 2;
					minY -= growY / 2;
				}
				
				if (sq.floaterShiftX + minX < toChangeLeft)
				{
					toChangeLeft = sq.floaterShiftX + minX; 
				}

				if (sq.floaterShiftY + minY < toChangeTop)
				{
					toChangeTop = sq.floaterShiftY + minY;
				}

				if (sq.floaterShiftX + minX + sizeX > toChangeRight)
				{
					toChangeRight = sq.floaterShiftX + minX + sizeX;
				}

				if (sq.floaterShiftY + minY + sizeY > toChangeBottom)
				{
					toChangeBottom = sq.floaterShiftY + minY + sizeY; 
				}
				
				sq.floaterShiftX = (short) shiftX;
				sq.floaterShiftY = (short) shiftY;
				sq.floaterRotation = floaterRotation;
								
				if (sq.floaterShiftX + minX < toChangeLeft)
				{
					toChangeLeft = sq.floaterShiftX + minX; 
				}

				if (sq.floaterShiftY + minY < toChangeTop)
				{
					toChangeTop = sq.floaterShiftY + minY;
				}

				if (sq.floaterShiftX + minX + sizeX > toChangeRight)
				{
					toChangeRight = minX + sq.floaterShiftX + sizeX;
				}

				if (sq.floaterShiftY + minY + sizeY > toChangeBottom)
				{
					toChangeBottom = minY + sq.floaterShiftY + sizeY; 
				}
			}
		}
    	invalidate(toChangeLeft, toChangeTop, toChangeRight, toChangeBottom);	
	}	
	@Override
	public void setDragShift_Single(GridSquareBase sq, int shiftX, int shiftY, boolean forceSet)
	{
		// invalidate visible area before shift, and after shift
		if (sq.beingAnimated)
		{
			// Handles one square only and resets its rotation. It is skipped when the shift is
			// zero unless forced, and redraws the card's area before and after the move, including
			// the shadow.
			if ((shiftX != 0) || (shiftY != 0) || forceSet)
			{
				int toChangeLeft1 = 9999;
				int toChangeTop1 = 9999;
				int toChangeRight1 = 0;
				int toChangeBottom1 = 0;
				
				if (sq.posX + sq.floaterShiftX < toChangeLeft1)
				{
					toChangeLeft1 = sq.posX + sq.floaterShiftX; 
				}

				if (sq.posY + sq.floaterShiftY < toChangeTop1)
				{
					toChangeTop1 = sq.posY + sq.floaterShiftY;
				}

				if (sq.posX + sq.floaterShiftX + sq.sizeX + m_shadowShift > toChangeRight1)
				{
					toChangeRight1 = sq.posX + sq.floaterShiftX + sq.sizeX + m_shadowShift;
				}

				if (sq.posY + sq.floaterShiftY + sq.sizeY + m_shadowShift > toChangeBottom1)
				{
					toChangeBottom1 = sq.posY + sq.floaterShiftY + sq.sizeY + m_shadowShift; 
				}
				
				sq.floaterShiftX = (short) shiftX;
				sq.floaterShiftY = (short) shiftY;
				sq.floaterRotation = 0.0F;
				
				if (sq.posX + sq.floaterShiftX < toChangeLeft1)
				{
					toChangeLeft1 = sq.posX + sq.floaterShiftX; 
				}

				if (sq.posY + sq.floaterShiftY < toChangeTop1)
				{
					toChangeTop1 = sq.posY + sq.floaterShiftY;
				}

				if (sq.posX + sq.floaterShiftX + sq.sizeX + m_shadowShift > toChangeRight1)
				{
					toChangeRight1 = sq.posX + sq.floaterShiftX + sq.sizeX + m_shadowShift;
				}

				if (sq.posY + sq.floaterShiftY + sq.sizeY + m_shadowShift > toChangeBottom1)
				{
					toChangeBottom1 = sq.posY + sq.floaterShiftY + sq.sizeY + m_shadowShift; 
				}
				
		    	invalidate(toChangeLeft1, toChangeTop1, toChangeRight1, toChangeBottom1);	
			}
		}
	}
	
	public void setTextView(TextView targetit)
    {

    }
	/**
	 * Clearing the hint here means refreshBoardState no longer shows a hint background once the
	 * user picks a suit.
	 */
	public void setTrumpChooseSuit(int iSuit)
	{			
		m_SelectedSuit = iSuit;
		m_hintMoveInfo = null;
	}	
	
	public void setUpNewGame(int seed)
    {			
        Log.i("AI","-------- m_EngineStats fed into match " + String.valueOf(m_EngineStats[0]) + "," + String.valueOf(m_EngineStats[1]));    	
        
        // Every new game, including a restore's replay, is built from the current stats, seed,
        // dealer and rule fields, so those must be set before this call.
        eng_initNewGame(m_EngineStats, seed, m_Dealer, m_StickTheDealer, m_TargetScore, m_CanadianLoner, m_TurnItUpTheDealer); 

        m_hintSquare1 = -1;
    	m_hintSquare2 = -1;  
    	
    	mHighlightedID = -1;
    	mPieceSelected = false;            
        m_selectorX = 4;
        m_selectorY = 4;
    }
	
	/**
	 * Opponent mode -1 makes all four seats CPU for a demo; any other value makes seat 0 human and
	 * seats 1 to 3 CPU. The AI arrays are kept by reference, not copied.
	 */
	public void setUpNewMatch(int opponentMode, int[] aiStrength, int[] aiStyle, int[] aiMode, int stickTheDealerSetting, int targetScoreSetting, int canadianLonerSetting, int turnItUpTheDealerSetting)
    {
    	if (opponentMode == -1)
		{
    		// all AIs for demo
    		m_playerType[0] = PLAYER_CPU;
			m_playerType[1] = PLAYER_CPU;
			m_playerType[2] = PLAYER_CPU;
			m_playerType[3] = PLAYER_CPU;			
		}
    	else
    	{
    		// 1 human player, 3 AIS
    		m_playerType[0] = PLAYER_HUMAN;
			m_playerType[1] = PLAYER_CPU;
			m_playerType[2] = PLAYER_CPU;
			m_playerType[3] = PLAYER_CPU;		    		
    	}	
    	
    	m_AIStrength = aiStrength;
    	m_AIStyle = aiStyle;
    	m_AIMode = aiMode;

    	m_rules = 0;
    	    	
    	m_StickTheDealer = stickTheDealerSetting;
		m_TargetScore = targetScoreSetting;
		m_CanadianLoner = canadianLonerSetting;		
		m_TurnItUpTheDealer = turnItUpTheDealerSetting;
    	
		// The seed is the uptime narrowed to int, and the first dealer is a random seat from 0 to
		// 3.
		m_seed = (int)SystemClock.elapsedRealtime();
		m_Dealer = mRandy.nextInt(4);
		
		// -1 marks a hand slot with no result yet.
		for (int i = 0; i < 50; i++)
		{
			m_team1Scores[i] = -1;
			m_team2Scores[i] = -1;
			m_team1Stances[i] = -1;
			m_team2Stances[i] = -1;
		}
		
		setUpNewGame(m_seed);    	 
    }
	/**
	 * Starts a single card flight and resets the per-move done flags, so
	 * gameSpecificGetNextAnimation runs its steps afresh for this move. Table slots are drawn
	 * last, so a card in flight passes over them.
	 */
	public void setupCardMoveAnim(boolean forHighlight, int fromIndex, int toIndex, boolean backCard)
	{
		clearAllDraggingAndAnimation();
		
		m_removeDeckDone = false;
		m_animateHandResetDone = false;
					
		m_animateMoveType = ANIMATION_TYPE_STANDARD;
		if (forHighlight)
		{
			m_animateMoveType = ANIMATION_TYPE_HINT;
		}
	
		m_tableShortcuts[0].forceRenderLast = true;
		m_tableShortcuts[1].forceRenderLast = true;
		m_tableShortcuts[2].forceRenderLast = true;
		m_tableShortcuts[3].forceRenderLast = true;
		float rotationStart = 0;
		float rotationEnd = 0;
		// A card leaving a side seat starts turned to face that seat and turns upright on the way.
		// Seat 203 goes from 270 to 360 rather than to 0, so it turns 90 degrees rather than 270.
		if (fromIndex == 200) // human
		{
			rotationStart = 0;
			rotationEnd = 0;
		}
		else if (fromIndex == 201)
		{
			rotationStart = 90;
			rotationEnd = 0;
		}
		else if (fromIndex == 202)
		{
			rotationStart = 180;
			rotationEnd = 0;
		}
		else if (fromIndex == 203)
		{
			rotationStart = 270;
			rotationEnd = 360;
		}
		// For a face-down move the source keeps its card id but shows the card back and no face
		// image.
		if (backCard)
		{
			// REPLACE THE BACK IMAGE
			GridSquareBase gSquare = getSquare(fromIndex);
			loadFloaterImage(fromIndex, cardBacks[m_pieceType], gSquare.floaterTypeID, Bitmap.Config.ARGB_4444);
			loadExtraImage(fromIndex, -1, Bitmap.Config.RGB_565);
		}
		
		// actual animation
		setupAnimation_Auto(fromIndex, toIndex, rotationStart, rotationEnd, (m_fastAnimation) ? 12 : 20, 15);		
		updateUndoAndMenuButtons();		
		mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_EUCHRE_SWISH_SFX));		
	}
	/**
	 * Sends one deal packet from the dealer's off-screen squares to the next receiver. Two cards
	 * move through the 200 and 400 squares, plus a third through the 600 square when that seat's
	 * packet size is 3.
	 */
	public void setupSubDealAnimation()
	{
		clearAllDraggingAndAnimation();
		
		int dealPlayer = eng_getDealer();
		int dealPlayerImage = 200 + dealPlayer;		
		int toIndex = 200 + m_AnimDealNextPlayer;
		
		loadFloaterImage(dealPlayerImage, cardBacks[m_pieceType], (short)-1, Bitmap.Config.ARGB_4444);						
		loadExtraImage(dealPlayerImage, -1, Bitmap.Config.RGB_565);	
		setBeingAnimated_FromTo(dealPlayerImage, toIndex);		
		
		final int dealPlayerImage2 = 400 + dealPlayer;
		int toIndex2 = 400 + m_AnimDealNextPlayer;			
		loadFloaterImage(dealPlayerImage2, cardBacks[m_pieceType], (short)-1, Bitmap.Config.ARGB_4444);						
		loadExtraImage(dealPlayerImage2, -1, Bitmap.Config.RGB_565);  
		setBeingAnimated_FromTo(dealPlayerImage2, toIndex2);
		
		if (m_AnimDealDistribution[m_AnimDealNextPlayer] >= 3)
		{
			final int dealPlayerImage3 = 600 + dealPlayer;
			int toIndex3 = 600 + m_AnimDealNextPlayer;			
			loadFloaterImage(dealPlayerImage3, cardBacks[m_pieceType], (short)-1, Bitmap.Config.ARGB_4444);						
			loadExtraImage(dealPlayerImage3, -1, Bitmap.Config.RGB_565);
			setBeingAnimated_FromTo(dealPlayerImage3, toIndex3);
		}

		m_animateMoveType = ANIMATION_TYPE_STANDARD;
		setupAnimation_Multi_Offset((m_fastAnimation) ? 15 : 30, 15);	
		mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_EUCHRE_SWISH_SFX));
				
		// Packet sizes alternate, so each seat gets five cards over two packets: a seat starting
		// with 2 gets 3 next, and one starting with 3 gets 2.
		m_AnimDealDistribution[m_AnimDealNextPlayer] = 5 - m_AnimDealDistribution[m_AnimDealNextPlayer]; 
		m_AnimDealCardsDealt++;

		// next player, skipping the dealer
		do 
		{
			// Advances the receiver clockwise with wrap-around and steps past the dealer's seat.
			m_AnimDealNextPlayer++;
			if (m_AnimDealNextPlayer > 3)
			{
				m_AnimDealNextPlayer = 0;
			}
		} 
		while (m_AnimDealNextPlayer == dealPlayer);
	}
	/**
	 * Moves square 200 onto itself, giving a timed pause with nothing visibly moving, used as the
	 * shuffle gap before the first packet.
	 */
	public void setupSubDealDummyAnimation(int dealDelay)
	{
		setBeingAnimated_FromTo(200, 200);		
		
		m_animateMoveType = ANIMATION_TYPE_STANDARD;
		setupAnimation_Multi(dealDelay, 15);			
	}	
	
	/**
	 * Prepares a deal animation. The first packet goes to the seat after the dealer, and each
	 * seat's first packet size is randomly 2 or 3. A pause of 40 when sound is on (or 1 when off)
	 * then comes before gameSpecificGetNextAnimation starts the packets.
	 */
	public void startDealAnimation(boolean includeSFX)
    {
		viewAccessMode = 1;
		
    	clearAllDraggingAndAnimation();
    	    	
    	m_AnimDealShuffleDone = false;
    	m_AnimDealCardRevealDone = false;
    	m_AnimDealCardsDealt = 0;
    	
    	m_AnimDealNextPlayer = eng_getDealer() + 1;
    	if (m_AnimDealNextPlayer > 3)
    	{
    		m_AnimDealNextPlayer = 0;
    	}
    	
    	// random the amount of input cards
    	m_AnimDealDistribution[0] = 2 + mRandy.nextInt(2);
    	m_AnimDealDistribution[1] = 2 + mRandy.nextInt(2);
    	m_AnimDealDistribution[2] = 2 + mRandy.nextInt(2);
    	m_AnimDealDistribution[3] = 2 + mRandy.nextInt(2);    	
    	    	    	
	    mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_EUCHRE_SHUFFLE_SFX));
    	updatePlayerIndicators(true, true);
    	if (m_trumpLayout4 != null)
    	{
    		m_trumpLayout4.setVisibility(View.INVISIBLE);
    	}
		setupSubDealDummyAnimation((includeSFX) ? 40 : 1);
    }	
	public void startTakeFaceUpAnim()
	{
		clearAllDraggingAndAnimation();
		
		// Under turn-it-up (setting 1) the dealer receives the face-up card whoever accepted it.
		int currentPlayer = eng_getCurrentPlayer();				
		int selectedPlayer = currentPlayer;			
		if (m_TurnItUpTheDealer == 1)
		{
			selectedPlayer = eng_getDealer();
		}

		prepareTakeFaceUpCardAnimation(selectedPlayer);		
	}
	public void unlockBoard()
	{
		// The board starts locked in initView, and input is ignored until this is called.
		m_boardLocked = false;
	}	
	
	/**
	 * Refreshes the seat texts, dealer marks and scores from the engine. The scores array is read
	 * with the team scores at 0 and 1, a per-seat passed marker at 2 + seat, and tricks won at 6 +
	 * seat. Temporary arrays let seat 0's bid and trick texts be redirected to the shared
	 * m_playerBoth view.
	 */
	public void updatePlayerIndicators(boolean includeAvatarOverlays, boolean isDealInProgress)
	{
		int player = eng_getCurrentPlayer();
		int stage = eng_getGameStage();
		
		if (m_bids != null)
		{
			for (int i = 0; i < 4; i++)
			{
				m_tempBids[i] = m_bids[i];
				m_tempTricks[i] = m_tricks[i];
				m_tempBidsWithTrumps[i] = m_bidsWithTrump[i];
				m_bidsWithTrump[i].setVisibility(View.INVISIBLE);
				m_trumpImages[i].setVisibility(View.INVISIBLE);
			}
			// In play, when seat 0 is the maker or sits out, its own views are used and the shared
			// view is hidden. Otherwise seat 0's own views are hidden and its texts go to the
			// shared view, except the trick count during bidding.
			if (((stage >= EStageTrickPlay) && (stage <= EStageRoundOver)) && (getPlayerStatus(0) == K_Maker || getPlayerStatus(0) == K_SitOut))
			{
				m_playerBoth.setVisibility(View.INVISIBLE);		
			}			
			else
			{					
				m_bids[0].setVisibility(View.INVISIBLE);
				m_tricks[0].setVisibility(View.INVISIBLE);				
				m_bidsWithTrump[0].setVisibility(View.INVISIBLE);
				m_tempBids[0] = m_playerBoth;
				m_tempTricks[0] = m_playerBoth;
				
				if ((stage == EStageTrumpChoose) || (stage == EStageTrumpAccept))
				{
					m_tempTricks[0] = m_tricks[0];
				}
			}
			
			if (includeAvatarOverlays)
			{
				for (int i = 0; i < 4; i++)
				{
					if (m_names[i] != null)
					{
						if (player == i)
						{
							m_names[i].setTextColor(Color.rgb(255, 255, 255));
						}
						else
						{
							m_names[i].setTextColor(Color.rgb(180, 180, 180));
						}
					}
				}
			}
			
			mScoreData = eng_getScoreData();
			int team = eng_getTrumpCaller() % 2;
			
			for (int i = 0; i < 4; i++)
			{
				if ((stage == EStageTrumpChoose) || (stage == EStageTrumpAccept))				
				{
					m_tempBids[i].setText("Passed");
					// A seat shows "Passed" only when its marker matches the round: 1 for the
					// face-up round, 2 for the choose round.
					int marker = 1;
					if (stage == EStageTrumpChoose)
					{
						marker = 2;
					}
					
					if (mScoreData[2 + i] != marker)
					{
						m_tempBids[i].setVisibility(View.INVISIBLE);
					}
					else
					{
						m_tempBids[i].setVisibility(View.VISIBLE);
					}					
				}
				else if (stage == EStageDiscard)					
				{
					if (i == eng_getTrumpCaller())
					{
						m_tempBids[i].setText("Accepted");
						m_tempBids[i].setVisibility(View.VISIBLE);
					}					
				}
				else if (((stage >= EStageTrickPlay) && (stage <= EStageRoundOver)) && !isDealInProgress)
				{													
					if (getPlayerStatus(i) == K_Maker)
					{
						m_tempBidsWithTrumps[i].setText("Maker");
						m_tempBidsWithTrumps[i].setVisibility(View.VISIBLE);
						m_trumpImages[i].setVisibility(View.VISIBLE);
						int trumpType = eng_getTrumpSuit();
						if (trumpType == K_Hearts_Raw)
						{
							m_trumpImages[i].setImageResource(R.drawable.suit_hearts);
						}
						else if (trumpType == K_Clubs_Raw)
						{
							m_trumpImages[i].setImageResource(R.drawable.suit_clubs);
						}
						else if (trumpType == K_Diamonds_Raw)
						{
							m_trumpImages[i].setImageResource(R.drawable.suit_diamonds);
						}
						else if (trumpType == K_Spades_Raw)
						{
							m_trumpImages[i].setImageResource(R.drawable.suit_spades);
						}
						else
						{
							m_trumpImages[i].setImageResource(R.drawable.suit_spades);
						}
						m_tempBids[i].setVisibility(View.INVISIBLE);						
					}
					else if (getPlayerStatus(i) == K_SitOut)
					{
						m_tempBids[i].setText("Sit Out");
						m_tempBids[i].setVisibility(View.VISIBLE);
					}					
					else
					{				
						m_tempBids[i].setText(" ");
						m_tempBids[i].setVisibility(View.VISIBLE);
					}
				}
				else
				{
					m_tempBids[i].setVisibility(View.INVISIBLE);
				}
			}
			
			// render dealer icon
			int dealer = eng_getDealer();
			for (int i = 0; i < 4; i++)
			{
				if (m_faceOverlays[i] != null)
				{
					if (dealer == i)
					{
						m_faceOverlays[i].setVisibility(View.VISIBLE);
					}
					else
					{
						m_faceOverlays[i].setVisibility(View.INVISIBLE);
					}			
				}			
			}
			for (int i = 0; i < 4; i++)
			{
				if (((stage >= EStageTrickPlay) && (stage <= EStageRoundOver)) && includeAvatarOverlays && !isDealInProgress)
				{
					m_tempTricks[i].setVisibility(View.VISIBLE);
					// Trick counts show only in play stages, with avatar overlays requested and no
					// deal running.
					m_tempTricks[i].setText("Won: " + String.valueOf(mScoreData[6 + i]));					
				}
				else
				{
					m_tempTricks[i].setVisibility(View.INVISIBLE);
				}				
			}
			m_playerLayouts[0].setVisibility(View.VISIBLE);
			// Seat 0's panel is hidden at the start of a match or while the engine reports a
			// negative score.
			if ((mScoreData[0] < 0) || (eng_getGameStage() == EStageStartOfMatch))
			{
				m_playerLayouts[0].setVisibility(View.INVISIBLE);
			}						
			m_scores[0].setText("Our\nScore\n" + String.valueOf(mScoreData[0]));
			m_scores[1].setText("Their\nScore\n" + String.valueOf(mScoreData[1]));		
		}		         
	}
	
	public void updateScoresAndStats()
	{
		if (!isGameOver())
		{
			return;
		}	
	}	

	/**
	 * Undo and menu are enabled only on an interruptible human turn. A zero-length AlphaAnimation
	 * with fill-after holds the 0.6 fade on disabled buttons.
	 */
	public void updateUndoAndMenuButtons()
	{
		if (m_undoButton != null)
    	{
    		boolean enabled = false;
    		if (IsGameInterruptibleNow() && isHumanMove())
    		{
    			enabled = true;
    		}		
    		
    		m_undoButton.setEnabled(enabled);
    		float trans = enabled ? 1F : 0.6F; 
    	    Animation buttonAnim = new AlphaAnimation(trans, trans);
    	    buttonAnim.setDuration(0);
    	    buttonAnim.setStartOffset(0);
    	    buttonAnim.setFillAfter(true);
    	    buttonAnim.setFillBefore(false);
    	    m_undoButton.startAnimation(buttonAnim);
    	}
    	if (m_menuButton != null)
    	{
    		boolean enabled = false;
    		if (IsGameInterruptibleNow() && isHumanMove())
    		{
    			enabled = true;
    		}     		
    		m_menuButton.setEnabled(enabled);
    		
    		float trans = enabled ? 1F : 0.6F;
    	    Animation buttonAnim = new AlphaAnimation(trans, trans);
    	    buttonAnim.setDuration(0);
    	    buttonAnim.setStartOffset(0);
    	    buttonAnim.setFillAfter(true);
    	    buttonAnim.setFillBefore(false);
    	    m_menuButton.startAnimation(buttonAnim);
    	}    	
	}
	
	public boolean userDrawVsAI()
	{
		// The result helpers apply only to one human against the CPU. The human in seat 0 is on
		// the seats 0 and 2 team.
		if (isSinglePlayerGame())
		{
			int overState = eng_testGameState();
			
	        return (overState == EMatchDrawn);
		}
		
		return false;
	}
	public boolean userLostVsAI()
	{
		if (isSinglePlayerGame())
		{
			int overState = eng_testGameState();
			
	        return (m_playerType[0] == PLAYER_HUMAN && overState == EMatch13Win);
		}
		
		return false;
	}
	
	public boolean userWonVsAI()
	{
		if (isSinglePlayerGame())
		{
			int overState = eng_testGameState();
			
	        return (m_playerType[0] == PLAYER_HUMAN && overState == EMatch02Win);
		}
		
		return false;
	}	
	
	/**
	 * Big-endian decode. The first byte is not masked, so its sign carries into the result: {0xFF,
	 * 0xFF, 0xFF, 0xFE} gives −2.
	 */
	public static final int byteArrayToInt(byte [] b) 
	{
        return (b[0] << 24)
                + ((b[1] & 0xFF) << 16)
                + ((b[2] & 0xFF) << 8)
                + (b[3] & 0xFF);				                
	} 
        
    /**
     * The inverse of byteArrayToInt, most significant byte first. For example, 300 becomes {0, 0,
     * 1, 44}.
     */
    public static final byte [] intToByteArray(int value) 
    {                                                                                              
	        return new byte[] {
	                (byte)(value >>> 24),
	                (byte)(value >>> 16),
	                (byte)(value >>> 8),
	                (byte)value};
    } 
	
	
	/**
	 * Implemented in the native library loaded by initView, which holds the game state. The view
	 * queries it after each change and keeps only display state.
	 */
	public native void eng_jumpToGivenMove(int index);
	public native boolean eng_initNewGame(int[] engineStats, int seed, int startingDealer, int stickTheDealerSetting, int targetScoreSetting, int canadianLonerSetting, int turnItUpTheDealerSetting);
	public native int eng_getCurrentMoveInHistory();
	public native int eng_getTotalMovesInHistory();
	
	public native int eng_getHandsPlayed();
	public native int[] eng_getScoreTableData(); 
	
	public native byte[] eng_getEngVersion();
	public native int eng_getCurrentPlayer(); 
    public native int eng_testGameState();
    public native int eng_getGameStage();
    public native int eng_getFaceupCard();
    public native int eng_getTopCard();
    
    public native int[] eng_getTableCards();
    public native int[] eng_getHandCards(int handIndex);
    public native int eng_getTrumpCaller(); 
    public native int eng_getTrumpSuit(); 
    
    public native int eng_getLoneWolfPlayer();
    public native int eng_getDealer();
    
    public native int eng_getLastWinner();    
    public native int[] eng_getScoreData();
    public native int eng_getLastFaceUpCard();
    public native int eng_getLastDealSeed();
    public native int[] eng_getEngineStats();
    
    public native int eng_generateLegalMoves();     
    public native int[] eng_getMoveFromHistory(int index);
    public native boolean eng_generateAIMove_Start(int reqStrength, int reqStyle, int reqMode);
    public native boolean eng_generateAIMove_Continue();
    
    public native boolean eng_playUserMove(int[] userMove);
	public native void eng_playAIMove();
	public native void eng_rewindSingleMove();
	public native boolean eng_isMoveLegal(int[] newMove);
	/**
	 * After eng_generateLegalMoves, indexes 0 to count − 1 return legal moves; index -1 returns
	 * the move chosen by the last AI search.
	 */
	public native int[] eng_getMoveData(int iIndex);
	
	private LinearLayout[] m_playerLayouts;
	private TextView[] m_bids;
	private TextView[] m_tricks;
	private TextView[] m_bidsWithTrump;
	private ImageView[] m_trumpImages;
	private TextView[] m_scores;
	private LinearLayout m_trumpLayout1;
	private LinearLayout m_trumpLayout2;
	private LinearLayout m_trumpLayout3;
	private LinearLayout m_trumpLayout4;
	private LinearLayout m_info1;
	private LinearLayout m_info2;
	private ImageView[] m_faces;
	private ImageView[] m_faceOverlays;
	private ImageView m_thinkingAnim;	
	private TextView[] m_names;
	private TextView m_playerBoth;	
	private TextView m_textPrompt;
	private ImageView m_trumpImage;
	
	/**
	 * Per-call redirection slots used by updatePlayerIndicators, so seat 0's texts can point at
	 * the shared view.
	 */
	private TextView[] m_tempBids = new TextView[4];
	private TextView[] m_tempTricks = new TextView[4];
	private TextView[] m_tempBidsWithTrumps = new TextView[4];
	
	/**
	 * Deal-animation progress, reset by startDealAnimation and advanced by setupSubDealAnimation.
	 */
	public int m_AnimDealCardsDealt = 0;
	public int m_AnimDealNextPlayer = 0;
	public boolean m_AnimDealCardRevealDone = false;
	public boolean m_AnimDealShuffleDone = false;
    private static final int K_Timidity = 128;	
    /**
     * Size of each seat's next deal packet, 2 or 3, swapped to 5 minus itself after each packet.
     */
    public int m_AnimDealDistribution[] = new int[4];
    
    public int m_Dealer;
    public int m_TargetScore;
    public int m_CanadianLoner;
    public int m_StickTheDealer;
    public int m_TurnItUpTheDealer;     

    public boolean m_ReorderAnimShowDone = false;
    
    public int m_SelectedSuit = -1;
        
    public int mLastAIStrengthUsed = -1;
    
    /**
     * Indexed by seat 0 to 3. Player type is PLAYER_HUMAN or PLAYER_CPU; all four arrays are saved
     * and restored.
     */
    public int m_playerType[] = new int[4];
	public int m_AIStrength[] = new int[4];
	public int m_AIStyle[] = new int[4];
	public int m_AIMode[] = new int[4];
  
	/**
	 * One slot per completed hand, up to 50. -1 means unused.
	 */
	public int[] m_team1Scores = new int[50];
	public int[] m_team2Scores = new int[50];
	public int[] m_team1Stances = new int[50];
	public int[] m_team2Stances = new int[50];
	
	/**
	 * 128 ints of statistics passed to the engine with each new game, copied in from initView's
	 * caller.
	 */
	public int[] m_EngineStats = new int[128];
 
    public int m_seed;
	public int m_rules;
	
	public int m_jokers;
	
	private boolean m_tapToClearTrick;
	private boolean m_fastAnimation; 
	
	private int m_boardType;
	private int m_pieceType;
	private boolean m_SFXOn;
	
	private boolean m_showLegalMoves;
	private boolean m_showWinningCard;
	private boolean m_inactiveBoard;
	
	public final float KCardAspectRatio =  108f / 150f;
	
	public int m_currentLegalMoveCount;
    public int[] mMoveData = new int[4];    
    /**
     * Move layout, as built by the play methods: [0] move type, [1] card id or suit, [2] bid
     * value, [3] seat. Several step branches test [3] == 0 for seat 0.
     */
    public int[] m_animateMoveInfo;
    public int[] m_hintMoveInfo = null;
    public int m_animateMoveType;
    
    public int m_hintSquare1;
    public int m_hintSquare2;
    
    public int mLastMoveSquare1 = -1;
    public int mLastMoveSquare2 = -1;
        
    public short[] currentPositions = new short[8]; 
	public final short[] shifts = { 1, 11, 10, 9, -1, -11, -10, -9};
    
	public boolean m_boardLocked = true;
    
    private Button m_menuButton = null;
    private Button m_undoButton = null;
    private Button m_endMoveButton = null;
    
    /**
     * Per-move animation step flags, cleared by setupCardMoveAnim and set by the steps of
     * gameSpecificGetNextAnimation.
     */
    public boolean m_removeDeckDone;
    public boolean m_animateHandResetDone;    
	
    public int mIllegalMoveType = 0;     
    public int mLastBidMadeBy;
    public int mLastBidMade;
    
    public int m_selectorX;
	public int m_selectorY;	
	public int mChosenBid = -1;	
			
    public boolean mFirstTimeRender = true;
    
    int[] mScoreData = null;
	public short m_cardSizeX = 0; // these are used to explain where the pieces first go, not to drive the graphics
	public short m_cardSizeY = 0;
	public byte[] mMoveHistory;  
	public short m_cardPosYBonusForPaid;
	
	public short m_selectedCardJump;		
	/**
	 * The hand row's y is the same for every hand card; getHandPositions computes it and
	 * refreshBoardState applies it.
	 */
	public short m_cardPositionY; // y constant, will have animation
	public short[] m_cardPositionsX = new short[15];
	
	/**
	 * Shared with the AI search thread, hence volatile. The thread reads the stop and abandon
	 * flags between steps and clears them on exit.
	 */
	public volatile boolean m_aiThinking = false;
	public volatile boolean m_aiForceStop = false;
	public volatile boolean m_abandonSearch = false;
	/**
	 * Hand slot count: hand squares 0 to 14, the width of the position arrays and the length limit
	 * of every hand loop.
	 */
	public final short m_maxCards = 15;
			
	/**
	 * Speed-up level, 0 to 3. It rises after slow 13-card searches and falls by one per deal.
	 */
	public int mSpeedUpAI = 0;
	
	private Thread m_currentAIThread = null;
	
    public long mlastMidThinkUpdateTime;
    public int[] mMidThinkMove;
    public int[] mMidThinkMove_Prev;
    public long mStartTime = 0;
    public long mTargetThinkingTime = 0;    
    	
	private Random mRandy = new Random();	
				
    public short mPassCardSelectionIndex = 0;
    public short mPassCardSelections[] = new short[2];
    public short mReceivedCards[] = new short[2];
	
	public GridSquareBase[] m_cardShortcuts = new GridSquareBase[m_maxCards];
	public GridSquareBase[] m_tableShortcuts = new GridSquareBase[4];

	/**
	 * Type values: the sum of seats 0 and 1 tells single-player (1) from two human players (0).
	 */
	public static final int PLAYER_HUMAN = 0;
	public static final int PLAYER_CPU = 1;

	/**
	 * Engine game states. 02 and 13 name the winning seat pairs.
	 */
	public static final int EGameContinues  = 0;
    public static final int EGameInvalid = 1;
    public static final int EMatch02Win = 2;
    public static final int EMatch13Win = 3;
    public static final int EMatchDrawn = 4;		
	
	/**
	 * The order of stages matters: refreshBoardState and updatePlayerIndicators test ranges such
	 * as accept to discard and trick play to round over, so renumbering changes their behaviour.
	 */
	public static final int EStageNone = 0;
    public static final int EStageStartOfMatch = 1;
    public static final int EStageTrumpAccept = 2;
    public static final int EStageTrumpChoose = 3;
    public static final int EStageDiscard = 4;
    public static final int EStageTrickPlay = 5;
    public static final int EStageResolveTrickScore = 6;
    public static final int EStageResolveHandScore = 7;
    public static final int EStageRoundOver = 8;    
    public static final int EStageAbandoned = 9;
        
	public static final int EMoveInvalid = 0;
    public static final int EMoveDeal = 1;
    public static final int EMoveTrumpAccept = 2;
    public static final int EMoveTrumpChoose = 3;
    public static final int EMoveDiscard = 4;
    public static final int EMoveTrickPlay = 5;
    public static final int EMoveResolveTrick = 6;
    public static final int EMoveResolveHand = 7;
	
	private static final int ANIMATION_TYPE_STANDARD = 0;
	private static final int ANIMATION_TYPE_PART_JUMP_AI = 1;	 
	private static final int ANIMATION_TYPE_PART_JUMP_UI = 2;
	private static final int ANIMATION_TYPE_HINT = 3;
	private static final int ANIMATION_TYPE_PART_JUMP_HINT = 4;
	
    public static final int K_Defender = 1;
    public static final int K_Maker = 2;
    public static final int K_SitOut = 4; 
	public static final int K_Alone = 3;
	public static final int K_Nothing = 0;		

	/**
	 * Suit indices and raw values differ by a factor of 16. A card id is its raw suit plus its
	 * rank, and the image tables below are indexed by card id in blocks of 16 per suit.
	 */
	public static final int K_Hearts = 0;
	public static final int K_Diamonds = 1;
	public static final int K_Clubs = 2;
	public static final int K_Spades = 3;
	public static final int K_NoTrumps = 4;
	public static final int K_Hearts_Raw = 0;
	public static final int K_Diamonds_Raw = 16;
	public static final int K_Clubs_Raw = 32;
	public static final int K_Spades_Raw = 48;
	public static final int K_NoTrumps_Raw = 64;
	public static final int K_NoSuit_Raw = 80;

	public static final int K_NoCard = 0;
	public static final int K_One = 1;
	public static final int K_Two = 2;
	public static final int K_Three = 3;
	public static final int K_Four = 4;
	public static final int K_Five = 5;
	public static final int K_Six = 6;
	public static final int K_Seven = 7;
	public static final int K_Eight = 8;
	public static final int K_Nine = 9;
	public static final int K_Ten = 10;
	public static final int K_Jack = 11;
	public static final int K_Queen = 12;
	public static final int K_King = 13;
	public static final int K_Ace = 14;
	public static final int K_Joker = 15;
	public static final int K_BlackJoker = 15;
	public static final int K_RedJoker = 31;
    
    /**
     * Card backs and backdrops are chosen by m_pieceType, 0 to 2.
     */
    public static final int[] cardBacks = new int[] { 
    	R.drawable.card_back_01,
    	R.drawable.card_back_02,
    	R.drawable.card_back_03,
    };
    
    public static final int[] cardBackdrops = new int[] { 
    	R.drawable.bg_01,
    	R.drawable.bg_02,
    	R.drawable.bg_03,
    };   
    
    public static final int MAX_BOARD_SQUARES = 64;
    
    public static final int[] cardImages_1 = new int[] {
    	-1,
    	R.drawable.ha_01,
    	R.drawable.h2_01,
    	R.drawable.h3_01,
    	R.drawable.h4_01,
    	R.drawable.h5_01,
    	R.drawable.h6_01,
    	R.drawable.h7_01,
    	R.drawable.h8_01,
    	R.drawable.h9_01,
    	R.drawable.h10_01,
    	R.drawable.hj_01,
    	R.drawable.hq_01,
    	R.drawable.hk_01,
    	R.drawable.ha_01,
    	R.drawable.joker02_01,
    	-1,    	    	
    	R.drawable.da_01,
    	R.drawable.d2_01,
    	R.drawable.d3_01,
    	R.drawable.d4_01,    	    
    	R.drawable.d5_01,
    	R.drawable.d6_01,
    	R.drawable.d7_01,
    	R.drawable.d8_01,
    	R.drawable.d9_01,
    	R.drawable.d10_01,
    	R.drawable.dj_01,
    	R.drawable.dq_01,
    	R.drawable.dk_01,
    	R.drawable.da_01,
    	R.drawable.joker01_01,
    	-1,
    	R.drawable.ca_01,
    	R.drawable.c2_01,
    	R.drawable.c3_01,
    	R.drawable.c4_01,
    	R.drawable.c5_01,
    	R.drawable.c6_01,
    	R.drawable.c7_01,
    	R.drawable.c8_01,
    	R.drawable.c9_01,
    	R.drawable.c10_01,
    	R.drawable.cj_01,
    	R.drawable.cq_01,
    	R.drawable.ck_01,
    	R.drawable.ca_01,
    	-1,
    	-1,
    	R.drawable.sa_01,
    	R.drawable.s2_01,
    	R.drawable.s3_01,
    	R.drawable.s4_01,
    	R.drawable.s5_01,
    	R.drawable.s6_01,
    	R.drawable.s7_01,
    	R.drawable.s8_01,
    	R.drawable.s9_01,
    	R.drawable.s10_01,
    	R.drawable.sj_01,
    	R.drawable.sq_01,
    	R.drawable.sk_01,
    	R.drawable.sa_01,
    	-1,
    	-1,
	};
	public static final int[] cardImages_2 = new int[] {
		
		-1,
    	R.drawable.ha_02,
    	R.drawable.h2_02,
    	R.drawable.h3_02,
    	R.drawable.h4_02,
    	R.drawable.h5_02,
    	R.drawable.h6_02,
    	R.drawable.h7_02,
    	R.drawable.h8_02,
    	R.drawable.h9_02,
    	R.drawable.h10_02,
    	R.drawable.hj_02,
    	R.drawable.hq_02,
    	R.drawable.hk_02,
    	R.drawable.ha_02,
    	R.drawable.joker02_02,
    	-1,
    	R.drawable.da_02,
    	R.drawable.d2_02,
    	R.drawable.d3_02,
    	R.drawable.d4_02,    	    
    	R.drawable.d5_02,
    	R.drawable.d6_02,
    	R.drawable.d7_02,
    	R.drawable.d8_02,
    	R.drawable.d9_02,
    	R.drawable.d10_02,
    	R.drawable.dj_02,
    	R.drawable.dq_02,
    	R.drawable.dk_02,
    	R.drawable.da_02,
    	R.drawable.joker01_02,
    	-1,
    	R.drawable.ca_02,
    	R.drawable.c2_02,
    	R.drawable.c3_02,
    	R.drawable.c4_02,
    	R.drawable.c5_02,
    	R.drawable.c6_02,
    	R.drawable.c7_02,
    	R.drawable.c8_02,
    	R.drawable.c9_02,
    	R.drawable.c10_02,
    	R.drawable.cj_02,
    	R.drawable.cq_02,
    	R.drawable.ck_02,
    	R.drawable.ca_02,
    	-1,
    	-1,
    	R.drawable.sa_02,
    	R.drawable.s2_02,
    	R.drawable.s3_02,
    	R.drawable.s4_02,
    	R.drawable.s5_02,
    	R.drawable.s6_02,
    	R.drawable.s7_02,
    	R.drawable.s8_02,
    	R.drawable.s9_02,
    	R.drawable.s10_02,
    	R.drawable.sj_02,
    	R.drawable.sq_02,
    	R.drawable.sk_02,
    	R.drawable.sa_02,
    	-1,
    	-1,
	};
	public static final int[] cardImages_3 = new int[] {
		
		-1,
    	R.drawable.ha_03,
    	R.drawable.h2_03,
    	R.drawable.h3_03,
    	R.drawable.h4_03,
    	R.drawable.h5_03,
    	R.drawable.h6_03,
    	R.drawable.h7_03,
    	R.drawable.h8_03,
    	R.drawable.h9_03,
    	R.drawable.h10_03,
    	R.drawable.hj_03,
    	R.drawable.hq_03,
    	R.drawable.hk_03,
    	R.drawable.ha_03,
    	R.drawable.joker02_03,
    	-1,    	    	    	
    	R.drawable.da_03,
    	R.drawable.d2_03,
    	R.drawable.d3_03,
    	R.drawable.d4_03,    	    
    	R.drawable.d5_03,
    	R.drawable.d6_03,
    	R.drawable.d7_03,
    	R.drawable.d8_03,
    	R.drawable.d9_03,
    	R.drawable.d10_03,
    	R.drawable.dj_03,
    	R.drawable.dq_03,
    	R.drawable.dk_03,
    	R.drawable.da_03,
    	R.drawable.joker01_03,
    	-1,
    	R.drawable.ca_03,
    	R.drawable.c2_03,
    	R.drawable.c3_03,
    	R.drawable.c4_03,
    	R.drawable.c5_03,
    	R.drawable.c6_03,
    	R.drawable.c7_03,
    	R.drawable.c8_03,
    	R.drawable.c9_03,
    	R.drawable.c10_03,
    	R.drawable.cj_03,
    	R.drawable.cq_03,
    	R.drawable.ck_03,
    	R.drawable.ca_03,
    	-1,
    	-1,
    	R.drawable.sa_03,
    	R.drawable.s2_03,
    	R.drawable.s3_03,
    	R.drawable.s4_03,
    	R.drawable.s5_03,
    	R.drawable.s6_03,
    	R.drawable.s7_03,
    	R.drawable.s8_03,
    	R.drawable.s9_03,
    	R.drawable.s10_03,
    	R.drawable.sj_03,
    	R.drawable.sq_03,
    	R.drawable.sk_03,
    	R.drawable.sa_03,
    	-1,
    	-1,
	};
	/**
	 * Face image tables, chosen by m_pieceType and then indexed by card id.
	 */
	public static final int[][] cards = new int[][] {
    	EuchreGridView.cardImages_1,
    	EuchreGridView.cardImages_2,
    	EuchreGridView.cardImages_3,
	};	


/**
 * Eight rows of nine square IDs for defineGrid, with -1 for an empty cell. The table, seat and
 * deal squares are moved afterwards by postRefreshGridPositionsSpecific.
 */
public final short basicBoardIDs[][] = new short[][] { 	
	{ 302, -1,  -1,  -1,  202, 402, 602,  -1, 303 }, 	{ -1, -1,  -1,  -1,  102, -1,  -1,  -1,  -1},
	{ 201, 401, 601, 101,  -1, 103,  203, 403, 603 }, 	{ -1, -1,  -1,  -1,  100, -1,  -1,  -1,  -1},
	{ -1, -1,  -1,  200, 400, 600,  -1,  -1,  -1 }, 	{ 999, -1,  -1,  -1,  -1,  -1,  -1,  -1,  -1 },
    { 0,   1,  2,   3,    4,   5,    6,   7,    8 }, 	{ 9,   10,  11,  12,  13,  14,  15,  16,  17 }};


/**
 * Width and height values for each cell in the same layout as the ID table, passed with it to
 * defineGrid.
 */
public final short basicBoardEstateX[][] = new short[][] { 	
		{ 72,   72,   72,  72,  72,  72,  72,  72,  72 }, { 72,   72,   72,   72,   72,   72,   72,  72,  72 },
		{ 72,   72,   72,  72,  72,  72,  72,  72,  72 }, { 72,   72,   72,   72,  72,  72,  72,  72,  72 },
		{ 72,   72,   72,  72,  72,  72,  72,  72,  72 }, { 72,   72,   72,   72,  72,  72,  72,  72,  72 },
        { 72,   72,   72,  72,  72,  72,  72,  72,  72 }, { 72,   72,   72,   72,  72,  72,  72,  72,  72 }};
		
public final short basicBoardEstateY[][] = new short[][] { 	
		{ 100,  100,  100, 100, 100, 100, 100, 100, 100 }, { 100,  100, 100, 100, 100, 100, 100,  100, 100 },
		{ 100,  100,  100, 100, 100, 100, 100, 100, 100 }, { 50,   50,  50,  50,  50,  50,  50,   50,  50 },
		{ 50,   50,   50,  50,  50,  50,  50,  50,  50 }, 	{ 50,   50,   50,  50,  50,  50,  50,   50,  50 },
        { 100,  100,  100, 100, 100, 100, 100, 100, 100 }, { 100,  100,  100, 100, 100, 100, 100, 100, 100 }};


	/**
	 * The shadow's offset from its card, a tenth of the card width, also added to every redraw
	 * rectangle.
	 */
	public short m_shadowShift = 0;
	/**
	 * Bitmap index of the shadow image, captured by refreshBoardState and drawn by
	 * DrawDropShadows.
	 */
	public int mShadowImage = 0;		
}
