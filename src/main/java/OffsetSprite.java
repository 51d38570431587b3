/**
 * Sprite with an extra x and y offset, both 0 unless given.
 */
class OffsetSprite extends Sprite
{
	public int offsetX, offsetY;

	public OffsetSprite(GlyphSheet spr)
	{
		super(spr);
		offsetX = 0;
		offsetY = 0;
	}

	public OffsetSprite(GlyphSheet spr, int xpos, int ypos, int offsx, int offsy)
	{
		super(spr, xpos, ypos);
		offsetX = offsx;
		offsetY = offsy;
	}
}
