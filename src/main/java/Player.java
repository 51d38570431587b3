import com.nokia.mid.ui.DirectGraphics;

class Player extends Sprite
{
	public int speed;
	public int velocityY;
	/**
	 * Fixed point gravity: 150 pixels per second squared.
	 */
	protected int gravity = 150*1000;
	
	protected int elapsedMs = 0;
	protected int periodMs;
	protected long lastTickMs;
	
	public boolean onPlatform = false;
	
	public int lives;
	public int points = 0;
	
	public TiledSprite platform;
	
	public Player(GlyphSheet spr, int xpos, int ypos, int fLengthMs)
	{
		super(spr, xpos, ypos);
		lives = 3;
		periodMs = fLengthMs;
		transform = DirectGraphics.FLIP_HORIZONTAL;
		lastTickMs = System.currentTimeMillis();
	}
	
	public void draw(DirectGraphics g, int gx, int gy)
	{
		// pick the frame from the current movement
		if(velocityY != 0) frame = 4; // moving up/down
		else if(speed == 0) frame = 3; // standing
		else {
			// walking left/right
			elapsedMs += System.currentTimeMillis() - lastTickMs;
			lastTickMs = System.currentTimeMillis();
			if(elapsedMs >= periodMs)
			{
				// Walking cycles frames 0 to 3; frame 3 also shows standing and frame 4 vertical
				// movement.
				if(++frame >= 4) frame = 0;
				// Keeps the overshoot so the animation does not drift.
				elapsedMs = elapsedMs % periodMs;
			}
		}
		// draw the frame
		super.draw(g, gx, gy);
	}

	public int update(int milliseconds)
	{
		int accMillimetersY = gravity * milliseconds / 1000;
		// When on a platform, vertical speed and position stay unchanged while horizontal movement
		// continues.
		if(!onPlatform)
		{
			velocityY += accMillimetersY;
			// Uses the mean speed over the step: from rest, 100 ms gives an acceleration of 15000
			// and y grows by 750, 0.75 pixels.
			y += milliseconds*(velocityY-accMillimetersY/2)/1000;
		}
		x += milliseconds * speed / 1000;
		return 0;
	}
	
	public void loseLife()
	{
		lives--;
	}
	
	public void addPoints(int p)
	{
		points += p;
	}
}
