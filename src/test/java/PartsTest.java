/*
 * Tests the game's parts alone, with no phone running. Each sprite is built on one blank
 * PixelSprite sheet, driven by update calls with elapsed milliseconds, and its fixed-point
 * positions, velocities and returned steps are checked; the record comparator is tested on raw
 * byte arrays.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.nokia.mid.ui.DirectGraphics;

/** Movement, animation and record ordering rules of the game's parts. */
public class PartsTest
{
	/**
	 * JUnit 4 makes a new instance for each test, so each test gets its own sheet.
	 */
	private final GlyphSheet sheet = new PixelSprite(new short[2 * 10 * 20], 2, 10, 20);

	@Test
	public void playerFallsUnderGravityUnlessFrozen()
	{
		Player player = new Player(sheet, 0, 0, 150);
		// Over 100 ms, velocityY goes from 0 to 15000, and y gains 750, the mean of 0 and 15000
		// over 0.1 s.
		player.update(100);
		assertEquals(15000, player.velocityY);
		assertEquals(750, player.y);
		// Standing on a platform stops vertical movement: velocityY and y stay as they were, while
		// x gains 10000 × 0.1 s = 1000.
		player.onPlatform = true;
		player.speed = 10000;
		player.update(100);
		assertEquals(15000, player.velocityY);
		assertEquals(750, player.y);
		assertEquals(1000, player.x);
	}

	@Test
	public void tiledSpriteTurnsAtBothEndsOfItsSwing()
	{
		TiledSprite alongX = new TiledSprite(sheet, 10000, 0, 1, 1, 50000, 5000, 100, false);
		// update returns this call's step: 80 ms gives 4000, and the next step is cut to 1000 at
		// anchor plus swing, 15000.
		assertEquals(4000, alongX.update(80));
		assertEquals(1000, alongX.update(80));
		assertEquals(15000, alongX.x);
		// At the end it turns: 4000 and 1000 back down to the anchor, 10000, then forward again.
		assertEquals(-4000, alongX.update(80));
		assertEquals(-1000, alongX.update(80));
		assertEquals(10000, alongX.x);
		assertEquals(4000, alongX.update(80));

		// a negative swing lies before the anchor; along y it moves y
		TiledSprite alongY = new TiledSprite(sheet, 0, 20000, 1, 1, 50000, -5000, 100, true);
		// Starting at the anchor, 20000, the sprite is already at the end of its range 15000 to
		// 20000, so the first call turns it and returns 0.
		assertEquals(0, alongY.update(80));
		assertEquals(-4000, alongY.update(80));
		assertEquals(-1000, alongY.update(80));
		assertEquals(15000, alongY.y);
		assertEquals(4000, alongY.update(80));
		assertEquals(0, alongY.x);
	}

	@Test
	public void oscillatingSpriteTurnsAndFlipsAtItsBounds()
	{
		OscillatingSprite enemy = new OscillatingSprite(sheet, 0, 0, 20000, 10000, 200, 1, 2);
		// 400 ms at 20000 per second is 8000; the next 400 ms is cut to the bound 10000, and the
		// sprite turns.
		enemy.update(400);
		assertEquals(8000, enemy.x);
		enemy.update(400);
		assertEquals(10000, enemy.x);
		enemy.update(100);
		assertEquals(8000, enemy.x);
		assertEquals(0, enemy.transform);
		// 500 ms back would reach -2000 but stops at 0; after turning, moving right is drawn with
		// FLIP_HORIZONTAL.
		enemy.update(500);
		assertEquals(0, enemy.x);
		enemy.update(100);
		assertEquals(2000, enemy.x);
		assertEquals(DirectGraphics.FLIP_HORIZONTAL, enemy.transform);
	}

	@Test
	public void bouncerBouncesFiveTimesThenRestsTwoSeconds()
	{
		Bouncer bouncer = new Bouncer(sheet, 0, 100000, 50000, 20000);
		// 400 ms up, 400 ms down, five times
		for(int i = 0; i < 10; i++) bouncer.update(400);
		assertEquals(100000, bouncer.y);
		// After the fifth bounce the speed is 0: the rest has begun.
		bouncer.update(400);
		assertEquals(0, bouncer.velocity);
		for(int i = 0; i < 3; i++) bouncer.update(400);
		assertEquals(100000, bouncer.y);
		// The rest outlasts the 1600 ms of updates above; the next 400 ms starts a new bounce and
		// lifts it 20 px, to 80000.
		bouncer.update(400);
		assertEquals(80000, bouncer.y);
	}

	@Test
	public void percentScrollerFollowsItsShareOfTheView()
	{
		PercentScroller back = new PercentScroller(sheet, 5000, 0, 3, 1, 50);
		// x is 5000 plus 50% of a view at 3000, so 6500; at -20% it is 5000 - 600 = 4400.
		back.computePosition(3000, 0);
		assertEquals(6500, back.x);
		assertEquals(30000, back.widthFixed);
		PercentScroller front = new PercentScroller(sheet, 5000, 0, 3, 1, -20);
		front.computePosition(3000, 0);
		assertEquals(4400, front.x);
	}

	@Test
	public void timedAnimationEndsAfterItsRunCount() throws InterruptedException
	{
		// Draws nowhere, so only the animation's timing is under test.
		DirectGraphics nowhere = new DirectGraphics() {
			public void drawPixels(short[] p, boolean t, int o, int s, int x, int y, int w, int h, int m, int f) {}
			public void getPixels(short[] p, int o, int s, int x, int y, int w, int h, int f) {}
		};
		TimedAnimation puff = new TimedAnimation(sheet, 0, 0, 1);
		puff.start(2);
		// each draw 1 ms or more apart steps one frame: two runs of two frames
		for(int i = 0; i < 3; i++)
		{
			// The 3 ms sleep keeps each draw at least 1 ms after the last.
			Thread.sleep(3);
			puff.draw(nowhere, 0, 0);
			assertTrue(puff.running);
		}
		Thread.sleep(3);
		puff.draw(nowhere, 0, 0);
		assertFalse(puff.running);
	}

	@Test
	public void intRecordComparatorOrdersByLeadingInt()
	{
		IntRecordComparator cmp = new IntRecordComparator();
		byte[] three = {0, 0, 0, 3, 'a'};
		byte[] seven = {0, 0, 0, 7};
		byte[] minus = {-1, -1, -1, -1};
		// Only the first four bytes count, read as a big-endian signed int: trailing 'a' is
		// ignored, -1 sorts before 3, and a record shorter than four bytes compares equal.
		assertEquals(-1, cmp.compare(three, seven));
		assertEquals(1, cmp.compare(seven, three));
		assertEquals(0, cmp.compare(three, new byte[] {0, 0, 0, 3}));
		assertEquals(-1, cmp.compare(minus, three));
		assertEquals(0, cmp.compare(new byte[] {1}, seven));
	}
}
