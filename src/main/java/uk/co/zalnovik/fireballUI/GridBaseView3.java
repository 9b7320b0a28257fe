package uk.co.zalnovik.fireballUI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Base of a board view laid out as a grid of GridSquareBase squares. It places the squares,
 * keeps their bitmaps, runs the frame animations that move them, and turns touches and keys into
 * picks and drags. The game subclass draws everything and supplies the game-specific hooks.
 */
public abstract class GridBaseView3 extends View
{
	public GridBaseView3(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}
	public GridBaseView3(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Posted to the activity's handler when an animation sequence ends and
	 * mTopLevelDealsWithEndAnimation is set; the activity answers with gameSpecificMakeMove(false).
	 * viewAccessMode is set to 1 before it is posted.
	 */
	public static final int MESSAGE_ANIMATION_FINISHED = 1;

	/**
	 * Left and right keys step through squares 0 to HAND_SQUARES - 1, the hand.
	 */
	private static final int HAND_SQUARES = 15;

	public abstract int getMaxBitmaps();
	public abstract boolean isGameOver();
	public abstract void refreshBoardState(boolean refreshingNow);
	public abstract void postAnimationRefreshBoardState(boolean refreshingNow);
	public abstract void postRefreshGridPositionsSpecific(int width, int height);
	public abstract void onSizeChangedSpecific(int w, int h);
	public abstract boolean selectPieceFromPointer(short mousePositionX, short mousePositionY);
	public abstract int gameSpecificDragFunction(short mousePositionX, short mousePositionY);
	public abstract boolean gameSpecificIsLegalDragTarget(int id);
	public abstract int gameSpecificFinishDrag(short mouseFinishX, short mouseFinishY);
	public abstract boolean gameSpecificGetNextAnimation();
	public abstract boolean gameSpecificMakeMove(boolean hintMode);
	public abstract void setDragShift(int shiftX, int shiftY, float floaterRotation, boolean extendedShadow);
	public abstract void setDragShift_Single(GridSquareBase sq, int shiftX, int shiftY, boolean forceSet);
	public abstract boolean getRenderHighlights();
	public abstract boolean getRenderHighlightsAlways();
	public abstract boolean getRenderHighlightsLast();
	public abstract boolean getRenderHighlightsOnAnim();
	public abstract boolean getIgnoreSelectedPieceForHighlights();
	public abstract void cleanUpGridBaseView();

	public void InitGridBaseView(Handler handler)
	{
		mActivityHandler = handler;
		mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		mBitmapArray = new Bitmap[getMaxBitmaps()];
		mBitmapResources = new int[getMaxBitmaps()];
		setFocusable(true);
	}

	/**
	 * One square per cell; every cell whose id is not -1 is also listed in importantSquares, in
	 * row order.
	 */
	public void defineGrid(short[][] ids, short[][] estateX, short[][] estateY)
	{
		mEstateX = estateX;
		mEstateY = estateY;
		gridDefinition = new GridSquareBase[ids.length][];
		int count = 0;
		for (int y = 0; y < ids.length; y++)
		{
			gridDefinition[y] = new GridSquareBase[ids[y].length];
			for (int x = 0; x < ids[y].length; x++)
			{
				gridDefinition[y][x] = new GridSquareBase(ids[y][x]);
				if (ids[y][x] != -1)
				{
					count++;
				}
			}
		}
		importantSquares = new GridSquareBase[count];
		count = 0;
		for (int y = 0; y < ids.length; y++)
		{
			for (int x = 0; x < ids[y].length; x++)
			{
				if (ids[y][x] != -1)
				{
					importantSquares[count++] = gridDefinition[y][x];
				}
			}
		}
	}

	public GridSquareBase getSquare(int id)
	{
		for (int i = 0; i < importantSquares.length; i++)
		{
			if (importantSquares[i].id == id)
			{
				return importantSquares[i];
			}
		}
		return null;
	}

	/**
	 * Columns take the width in proportion to the first row's estateX, rows the height in
	 * proportion to the first column's estateY.
	 */
	public void refreshGridPositions(int width, int height)
	{
		int totalX = 0;
		int totalY = 0;
		for (int x = 0; x < mEstateX[0].length; x++)
		{
			totalX += mEstateX[0][x];
		}
		for (int y = 0; y < mEstateY.length; y++)
		{
			totalY += mEstateY[y][0];
		}
		int estateTop = 0;
		for (int y = 0; y < gridDefinition.length; y++)
		{
			int top = height * estateTop / totalY;
			estateTop += mEstateY[y][0];
			int estateLeft = 0;
			for (int x = 0; x < gridDefinition[y].length; x++)
			{
				int left = width * estateLeft / totalX;
				estateLeft += mEstateX[0][x];
				GridSquareBase sq = gridDefinition[y][x];
				sq.posX = (short) left;
				sq.posY = (short) top;
				sq.sizeX = (short) (width * estateLeft / totalX - left);
				sq.sizeY = (short) (height * estateTop / totalY - top);
			}
		}
		postRefreshGridPositionsSpecific(width, height);
	}

	/**
	 * Bitmaps are made for the square sizes, so a new size drops them all and the refresh loads
	 * them again.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		mControlWidth = w;
		mControlHeight = h;
		if (gridDefinition != null)
		{
			clearAllBitmaps();
			refreshGridPositions(w, h);
		}
		onSizeChangedSpecific(w, h);
		if (mViewInitialised)
		{
			refreshBoardState(false);
		}
	}

	// res -1 empties a layer; the floater layer also takes the given type id
	public void loadFloaterImage(int id, int res, short typeId, Bitmap.Config config)
	{
		GridSquareBase sq = getSquare(id);
		sq.floaterTypeID = typeId;
		sq.floaterImageID = loadBitmap(res, sq.sizeX, sq.sizeY, config);
	}
	public void loadExtraImage(int id, int res, Bitmap.Config config)
	{
		GridSquareBase sq = getSquare(id);
		sq.extraImageID = loadBitmap(res, sq.extraSizeX, sq.extraSizeY, config);
	}
	public void loadCustomImage(int id, int res, Bitmap.Config config)
	{
		GridSquareBase sq = getSquare(id);
		sq.customImageID = loadBitmap(res, sq.customSizeX, sq.customSizeY, config);
	}
	public void loadHighlightImage(int id, int res)
	{
		GridSquareBase sq = getSquare(id);
		sq.highlightImageID = loadBitmap(res, sq.sizeX, sq.sizeY, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Returns the index in mBitmapArray of the resource decoded and scaled to the size, reusing a
	 * slot that already holds it; -1 for res -1, no size yet, or a full array. Slots are freed
	 * only by clearAllBitmaps, so an index stays valid after its square lets it go.
	 */
	private int loadBitmap(int res, int sizeX, int sizeY, Bitmap.Config config)
	{
		if ((res == -1) || (sizeX <= 0) || (sizeY <= 0))
		{
			return -1;
		}
		int freeSlot = -1;
		for (int i = 0; i < mBitmapArray.length; i++)
		{
			if (mBitmapArray[i] == null)
			{
				if (freeSlot == -1)
				{
					freeSlot = i;
				}
			}
			else if ((mBitmapResources[i] == res) && (mBitmapArray[i].getWidth() == sizeX) && (mBitmapArray[i].getHeight() == sizeY))
			{
				return i;
			}
		}
		if (freeSlot == -1)
		{
			return -1;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config;
		Bitmap decoded = BitmapFactory.decodeResource(getResources(), res, options);
		if (decoded == null)
		{
			return -1;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(decoded, sizeX, sizeY, true);
		if (scaled != decoded)
		{
			decoded.recycle();
		}
		mBitmapArray[freeSlot] = scaled;
		mBitmapResources[freeSlot] = res;
		return freeSlot;
	}

	/**
	 * Frees every bitmap and empties every image layer that pointed at one.
	 */
	public void clearAllBitmaps()
	{
		if (mBitmapArray != null)
		{
			for (int i = 0; i < mBitmapArray.length; i++)
			{
				if (mBitmapArray[i] != null)
				{
					mBitmapArray[i].recycle();
					mBitmapArray[i] = null;
				}
			}
		}
		if (importantSquares != null)
		{
			for (int i = 0; i < importantSquares.length; i++)
			{
				GridSquareBase sq = importantSquares[i];
				sq.floaterImageID = -1;
				sq.extraImageID = -1;
				sq.customImageID = -1;
				sq.highlightImageID = -1;
				sq.baseImageID = -1;
				sq.overlayImageID = -1;
			}
		}
	}

	/**
	 * Resets what a board refresh rebuilds: shifts, rotation, scale, animation and render-last
	 * flags.
	 */
	public void clearGridSquareTempData()
	{
		if (importantSquares == null)
		{
			return;
		}
		for (int i = 0; i < importantSquares.length; i++)
		{
			GridSquareBase sq = importantSquares[i];
			sq.floaterShiftX = 0;
			sq.floaterShiftY = 0;
			sq.floaterRotation = 0;
			sq.scaleX = 1;
			sq.scaleY = 1;
			sq.beingAnimated = false;
			sq.forceRenderLast = false;
			sq.frameAnimOffset = 0;
		}
	}

	/**
	 * Stops any animation and drag where they are, without finishing them: squares keep their
	 * shifts but are no longer animated, and no end-of-animation step runs.
	 */
	public void clearAllDraggingAndAnimation()
	{
		handlerCleanUp();
		mAnimationRunning = false;
		mAutoSquare = null;
		mPointerPicked = false;
		mDragging = false;
		if (importantSquares != null)
		{
			for (int i = 0; i < importantSquares.length; i++)
			{
				importantSquares[i].beingAnimated = false;
			}
		}
	}

	public void handlerCleanUp()
	{
		mAnimHandler.removeCallbacks(mAnimStep);
	}

	// from the square's own place to the square 'to'
	public void setBeingAnimated_FromTo(int from, int to)
	{
		GridSquareBase sq = getSquare(from);
		GridSquareBase target = getSquare(to);
		markAnimated(sq, 0, 0, target.posX - sq.posX, target.posY - sq.posY);
	}
	// from the square's own place to x,y
	public void setBeingAnimated_FromToXY(int id, int x, int y)
	{
		GridSquareBase sq = getSquare(id);
		markAnimated(sq, 0, 0, x - sq.posX, y - sq.posY);
	}
	// from x,y to the square's own place
	public void setBeingAnimated_FromToXY_Reverse(int id, int x, int y)
	{
		GridSquareBase sq = getSquare(id);
		markAnimated(sq, x - sq.posX, y - sq.posY, 0, 0);
	}
	private void markAnimated(GridSquareBase sq, int startX, int startY, int endX, int endY)
	{
		sq.beingAnimated = true;
		sq.frameAnimOffset = 0;
		sq.animStartX = startX;
		sq.animStartY = startY;
		sq.animEndX = endX;
		sq.animEndY = endY;
	}

	// moves every marked square together
	public void setupAnimation_Multi(int frames, int msPerFrame)
	{
		startAnimation(frames, msPerFrame, false);
	}
	// as Multi, but each square starts its frameAnimOffset frames late
	public void setupAnimation_Multi_Offset(int frames, int msPerFrame)
	{
		startAnimation(frames, msPerFrame, true);
	}
	/**
	 * Moves the one square 'from' to the square 'to', turning it from rotationStart to
	 * rotationEnd; from the same square to itself it is a pause. It starts from the square's
	 * present shift, so a dropped card flies on from where it was let go.
	 */
	public void setupAnimation_Auto(int from, int to, float rotationStart, float rotationEnd, int frames, int msPerFrame)
	{
		GridSquareBase sq = getSquare(from);
		GridSquareBase target = getSquare(to);
		markAnimated(sq, sq.floaterShiftX, sq.floaterShiftY, target.posX - sq.posX, target.posY - sq.posY);
		mAutoSquare = sq;
		mAutoRotationStart = rotationStart;
		mAutoRotationEnd = rotationEnd;
		startAnimation(frames, msPerFrame, false);
	}

	private void startAnimation(int frames, int msPerFrame, boolean withOffsets)
	{
		handlerCleanUp();
		mAnimFrame = 0;
		mAnimFrames = frames;
		mAnimTotalFrames = frames;
		mAnimMsPerFrame = msPerFrame;
		mAnimWithOffsets = withOffsets;
		for (int i = 0; i < importantSquares.length; i++)
		{
			if (withOffsets && importantSquares[i].beingAnimated && (frames + importantSquares[i].frameAnimOffset > mAnimTotalFrames))
			{
				mAnimTotalFrames = frames + importantSquares[i].frameAnimOffset;
			}
		}
		mAnimationRunning = true;
		applyAnimationFrame(true);
		mAnimHandler.postDelayed(mAnimStep, mAnimMsPerFrame);
	}

	private float interpolate(float start, float end, int frame)
	{
		if (frame <= 0)
		{
			return start;
		}
		if (frame >= mAnimFrames)
		{
			return end;
		}
		return start + (end - start) * frame / mAnimFrames;
	}

	// the first frame puts every square at its start, later ones move only squares under way
	private void applyAnimationFrame(boolean firstFrame)
	{
		if (mAutoSquare != null)
		{
			GridSquareBase sq = mAutoSquare;
			setDragShift((int) interpolate(sq.animStartX, sq.animEndX, mAnimFrame), (int) interpolate(sq.animStartY, sq.animEndY, mAnimFrame), interpolate(mAutoRotationStart, mAutoRotationEnd, mAnimFrame), (mAutoRotationStart != 0) || (mAutoRotationEnd != 0));
			return;
		}
		for (int i = 0; i < importantSquares.length; i++)
		{
			GridSquareBase sq = importantSquares[i];
			if (sq.beingAnimated)
			{
				int frame = mAnimFrame - (mAnimWithOffsets ? sq.frameAnimOffset : 0);
				if (firstFrame || ((frame > 0) && (frame <= mAnimFrames)))
				{
					setDragShift_Single(sq, (int) interpolate(sq.animStartX, sq.animEndX, frame), (int) interpolate(sq.animStartY, sq.animEndY, frame), true);
				}
			}
		}
	}

	/**
	 * One timer tick. After the last frame the squares stay where they stopped, and the subclass
	 * may set up the next stage from gameSpecificGetNextAnimation (which may first call
	 * clearAllDraggingAndAnimation); when it sets none, the move is finished.
	 */
	private void stepAnimation()
	{
		mAnimFrame++;
		applyAnimationFrame(false);
		if (mAnimFrame < mAnimTotalFrames)
		{
			mAnimHandler.postDelayed(mAnimStep, mAnimMsPerFrame);
			return;
		}
		clearAllDraggingAndAnimation();
		invalidate();
		if (gameSpecificGetNextAnimation())
		{
			return;
		}
		if (mTopLevelDealsWithEndAnimation)
		{
			if (mActivityHandler != null)
			{
				viewAccessMode = 1;
				mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_ANIMATION_FINISHED));
			}
		}
		else
		{
			gameSpecificMakeMove(false);
			postAnimationRefreshBoardState(true);
		}
	}

	/**
	 * A press that picks a piece starts a drag: the highlighted square then follows the pointer,
	 * held where it was grabbed. Lifting after moving past the touch slop finishes the drag;
	 * lifting without moving keeps the selection when mKeepSelectionAfterPointerPress is set.
	 * Events not taken return mTouchBooleanOnConsume.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if ((viewAccessMode != 0) || mAnimationRunning || (gridDefinition == null))
		{
			return mTouchBooleanOnConsume;
		}
		final short x = (short) event.getX();
		final short y = (short) event.getY();
		final int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN)
		{
			mPointerPicked = false;
			mDragging = false;
			if (selectPieceFromPointer(x, y))
			{
				mPointerPicked = true;
				mDownX = x;
				mDownY = y;
				mGrabPctX = (mHighlightedID != -1) ? m_selectionPctX : 50;
				mGrabPctY = (mHighlightedID != -1) ? m_selectionPctY : 50;
				return true;
			}
			return mTouchBooleanOnConsume;
		}
		if (!mPointerPicked)
		{
			return mTouchBooleanOnConsume;
		}
		if (action == MotionEvent.ACTION_MOVE)
		{
			if (!mDragging && (Math.abs(x - mDownX) <= mTouchSlop) && (Math.abs(y - mDownY) <= mTouchSlop))
			{
				return true;
			}
			mDragging = true;
			gameSpecificDragFunction(x, y);
			GridSquareBase sq = (mHighlightedID != -1) ? getSquare(mHighlightedID) : null;
			if (sq != null)
			{
				sq.beingAnimated = true;
				setDragShift_Single(sq, x - sq.posX - mGrabPctX * sq.sizeX / 100, y - sq.posY - mGrabPctY * sq.sizeY / 100, true);
			}
			return true;
		}
		if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
		{
			final boolean dragged = mDragging;
			mPointerPicked = false;
			mDragging = false;
			GridSquareBase sq = (mHighlightedID != -1) ? getSquare(mHighlightedID) : null;
			if (sq != null)
			{
				sq.beingAnimated = false;
			}
			if (dragged)
			{
				int result = 0;
				if ((action == MotionEvent.ACTION_UP) && gameSpecificIsLegalDragTarget(getSquareIdAt(x, y)))
				{
					result = gameSpecificFinishDrag(x, y);
				}
				// a drag that played nothing puts the piece back
				if ((result == 0) && !mAnimationRunning && (sq != null))
				{
					sq.floaterShiftX = 0;
					sq.floaterShiftY = 0;
					invalidate();
				}
			}
			else if (!mKeepSelectionAfterPointerPress)
			{
				mHighlightedID = -1;
				mPieceSelected = false;
				refreshBoardState(false);
			}
			return true;
		}
		return true;
	}

	// the id of the topmost square under x,y, or -1
	private int getSquareIdAt(int x, int y)
	{
		for (int i = importantSquares.length - 1; i >= 0; i--)
		{
			GridSquareBase sq = importantSquares[i];
			if ((x >= sq.posX) && (x < sq.posX + sq.sizeX) && (y >= sq.posY) && (y < sq.posY + sq.sizeY))
			{
				return sq.id;
			}
		}
		return -1;
	}

	/**
	 * Left and right move mHighlightedID to the next card of the hand; centre or enter plays the
	 * highlighted card as a drag finished at its centre.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT) || (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT))
		{
			if ((viewAccessMode == 0) && !mAnimationRunning && (gridDefinition != null))
			{
				final int step = (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) ? 1 : -1;
				int id = (mHighlightedID >= 0) ? mHighlightedID : ((step > 0) ? -1 : HAND_SQUARES);
				for (id += step; (id >= 0) && (id < HAND_SQUARES); id += step)
				{
					GridSquareBase sq = getSquare(id);
					if ((sq != null) && (sq.floaterImageID >= 0))
					{
						mHighlightedID = id;
						refreshBoardState(false);
						break;
					}
				}
			}
			return true;
		}
		if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER))
		{
			if ((viewAccessMode == 0) && !mAnimationRunning && (gridDefinition != null) && (mHighlightedID >= 0) && (mHighlightedID < HAND_SQUARES))
			{
				GridSquareBase sq = getSquare(mHighlightedID);
				if ((sq != null) && (sq.floaterImageID >= 0))
				{
					gameSpecificFinishDrag((short) (sq.posX + sq.sizeX / 2), (short) (sq.posY + sq.sizeY / 2));
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 0 when the board takes input; the game sets 1 while a follow-up message is pending
	public int viewAccessMode = 0;
	public int mHighlightedID = -1;
	public boolean mPieceSelected = false;
	public boolean mHasFocus = false;
	public boolean mViewInitialised = false;
	public boolean mKeepSelectionAfterPointerPress = false;
	public boolean mTouchBooleanOnConsume = false;
	public boolean mTopLevelDealsWithEndAnimation = false;
	public short m_selectionPctX = 0;
	public short m_selectionPctY = 0;
	public boolean mRotate90Degrees = false;

	public int mControlWidth = 0;
	public int mControlHeight = 0;
	public Handler mActivityHandler = null;
	public Paint mPaint;
	public Bitmap[] mBitmapArray;
	public Bitmap mBitmapBackground = null;
	public Bitmap mBitmapBackground2 = null;
	public Bitmap mBitmapForeground = null;

	public GridSquareBase[][] gridDefinition = null;
	public GridSquareBase[] importantSquares = null;

	private short[][] mEstateX;
	private short[][] mEstateY;
	private int[] mBitmapResources;

	private final Handler mAnimHandler = new Handler(Looper.getMainLooper());
	private final Runnable mAnimStep = new Runnable()
	{
		public void run()
		{
			stepAnimation();
		}
	};
	private boolean mAnimationRunning = false;
	private int mAnimFrame;
	private int mAnimFrames;
	private int mAnimTotalFrames;
	private int mAnimMsPerFrame;
	private boolean mAnimWithOffsets;
	private GridSquareBase mAutoSquare = null;
	private float mAutoRotationStart;
	private float mAutoRotationEnd;

	private final int mTouchSlop;
	private boolean mPointerPicked = false;
	private boolean mDragging = false;
	private short mDownX;
	private short mDownY;
	private int mGrabPctX;
	private int mGrabPctY;
}
