/**
 * Moves y, in thousandths of a pixel, between baseY and baseY - offsetY at range units per second,
 * with negative velocity meaning upward. Reaching the top turns it downward. Each landing counts
 * bounces down from 5, and the landing that finds it at 1 parks y at baseY; after 2000 ms of rest
 * five new bounces start.
 */
class Bouncer extends Sprite
{
	public int velocity;
	
	public int offsetY; // bounce height above the base
	protected int baseY;
	
	public int range;
	
	protected int bounces;
	protected int waitMs;
	
	public Bouncer(GlyphSheet source)
	{
		super(source);
		range = 130*1000;
		velocity = range;
		bounces = 5;
	}
	
	public Bouncer(GlyphSheet source, int ladderX, int ladderY, int highJump, int heightDiff)
	{
		super(source);
		setBaseY(ladderY);
		x = ladderX;
		range = highJump;
		velocity = -1*range;
		offsetY = heightDiff;
		bounces = 5;
	}
	
	public int update(int milliseconds)
	{
		if(velocity < 0 && y <= baseY - offsetY) velocity = range;
		if(velocity > 0 && y >= baseY)
		{
			if(bounces == 1)
			{
				// Stop bouncing
				y = baseY;
				velocity = 0;
				waitMs = 0;
			} else {
				velocity = -1 * range;
				bounces--;
			}
		}

		if(velocity == 0) // waits when not bouncing
		{
			waitMs += milliseconds;
			if(waitMs >= 2000) // time to jump again
			{
				bounces = 5;
				velocity = -1*range;
			}
		}

		// E.g. velocity 130000 over 50 ms moves y by 6500, which is 6.5 pixels.
		y += milliseconds * velocity / 1000;
		if(y < baseY - offsetY) y = baseY - offsetY;
		if(y > baseY) y = baseY; // fail safes

		return 0;
	}
	
	public void setBaseY(int b)
	{
		baseY = b;
		y = baseY;
	}
}
