package uk.co.zalnovik.fireballUI;

/**
 * One square of a GridBaseView3 grid: its place and size, the image layers drawn on it (indexes
 * into the view's bitmap array, -1 when empty), the floating image's shift, turn and scale, and
 * what a running animation keeps for it.
 */
public class GridSquareBase
{
	public GridSquareBase(short squareID)
	{
		id = squareID;
	}

	public short id;
	public short posX;
	public short posY;
	public short sizeX;
	public short sizeY;

	// the floating image (a card) and what it shows
	public int floaterImageID = -1;
	public int floaterAlpha = 255;
	public short floaterTypeID = -1;
	public short floaterShiftX;
	public short floaterShiftY;
	public float floaterRotation;
	public float floaterRotation_Fixed;
	public float scaleX = 1;
	public float scaleY = 1;

	// drawn on top of the floater, moving with it
	public int extraImageID = -1;
	public int extraAlpha = 255;
	public short extraShiftX;
	public short extraShiftY;
	public short extraSizeX;
	public short extraSizeY;

	// drawn under the floater, moving with it
	public int customImageID = -1;
	public short customShiftX;
	public short customShiftY;
	public short customSizeX;
	public short customSizeY;

	public int highlightImageID = -1;

	// fixed layers at the square's own place
	public int baseImageID = -1;
	public int baseAlpha = 255;
	public int overlayImageID = -1;
	public int overlayAlpha = 255;

	public boolean beingAnimated;
	public boolean forceRenderLast;
	public boolean needsRendering;

	// animation: frames to wait before starting, and the shifts at start and end
	public short frameAnimOffset;
	public int animStartX;
	public int animStartY;
	public int animEndX;
	public int animEndY;
}
