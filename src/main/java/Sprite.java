import com.nokia.mid.ui.DirectGraphics;

/**
 * Positions are fixed point, pixels times 1000, like widthFixed and heightFixed.
 */
public class Sprite
{
	protected GlyphSheet sheet;
	
	public int x, y;
	public boolean visible;
	
	/**
	 *  Size of one tile in fixed point (pixels * 1000).
	 */
	public int widthFixed, heightFixed;

	protected int frame = 0x0000;
	public int transform = 0x0000;

	public Sprite(GlyphSheet spr)
	{
		sheet = spr;
		widthFixed = sheet.tileWidth * 1000;
		heightFixed = sheet.tileHeight * 1000;
		visible = true;
	}

	public Sprite(GlyphSheet spr, int xpos, int ypos)
	{
		this(spr);
		x = xpos;
		y = ypos;
	}
	
	public void draw(DirectGraphics g, int gx, int gy)
	{
		// take relative gamescreen position (gx,gy) into account
		int scrx = (x-gx)/1000;
		// Example: y 25500 with gy 5000 draws at screen row 20.
		int scry = (y-gy)/1000;
		if(visible) sheet.drawTile(g, scrx, scry, frame, transform);
	}

	// always returns 0 here
	public int update(int milliseconds)
	{
		return 0;
	}
}
