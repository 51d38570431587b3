/**
 * Pickup sprite with the points and lives it gives, both 0 unless given.
 */
class OffsetSprite extends Sprite
{
	public int points, lives;

	public OffsetSprite(GlyphSheet spr)
	{
		super(spr);
		points = 0;
		lives = 0;
	}

	public OffsetSprite(GlyphSheet spr, int xpos, int ypos, int pointsGiven, int livesGiven)
	{
		super(spr, xpos, ypos);
		points = pointsGiven;
		lives = livesGiven;
	}
}
