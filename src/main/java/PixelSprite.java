/*
 * Holds a strip of ARGB 4444 pixels; drawTile takes tile n from column n*tileWidth, stepping rows
 * by the full strip width tileWidth*scale.
 */
import com.nokia.mid.ui.DirectGraphics;

class PixelSprite extends GlyphSheet
{
	short[] pixels;
	
	public PixelSprite(short[] data, int tileCount, int tileWidth, int tileHeight)
	{
		pixels = data;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		scale = tileCount;
	}

	public void drawTile(DirectGraphics g, int x, int y, int tile, int flags)
	{
		g.drawPixels(
				pixels,
    			true,
    			tile * tileWidth,
    			tileWidth * scale,
    			x,
    			y,
    			tileWidth,
    			tileHeight,
    			flags,
    			DirectGraphics.TYPE_USHORT_4444_ARGB);
	}
}
