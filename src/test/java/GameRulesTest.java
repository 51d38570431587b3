/*
 * Checks the game's rules in a running game started through Phone, on its real level 1. Each test
 * starts a new phone, moves the player by writing its fields inside onEventThread so no frame sees
 * a half-made change, and then polls with waitFor until the game reaches the expected state. The
 * engine's private platforms, movers and pickups arrays are read by reflection through
 * Phone.engine. Positions are fixed-point, 1000 units to the pixel, as Phone.place shows.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** The rules the jobs rest on, in the running game with its real level 1. */
public class GameRulesTest
{
	@Test
	public void platformsCarryThePlayerAlongXAndAlongY() throws Exception
	{
		Phone phone = Phone.inPlay();
		Player player = phone.game.player;
		TiledSprite[] platforms = phone.engine("platforms");
		// platform 2 moves along x, platform 4 along y
		for(TiledSprite p : new TiledSprite[] {platforms[2], platforms[4]})
		{
			phone.onEventThread(() -> {
				// Sets the player 8 px into the platform and 1 px above its top, with no vertical
				// speed, so it should settle on p.
				player.x = p.x + 8000;
				player.y = p.y - player.heightFixed - 1000;
				player.velocityY = 0;
			});
			phone.waitFor(() -> player.platform == p);
			int[] landed = new int[3];
			// The player's offset and the platform's position are read in the same call on the
			// event thread, so they belong to the same frame.
			phone.onEventThread(() -> { landed[0] = player.x - p.x; landed[1] = p.x; landed[2] = p.y; });
			// The sum of x and y movement must pass 5 px, so the one check covers both the x mover
			// and the y mover.
			phone.waitFor(() -> Math.abs(p.x - landed[1]) + Math.abs(p.y - landed[2]) > 5000);
			phone.onEventThread(() -> {
				assertEquals(landed[0], player.x - p.x);
				assertEquals(p.y, player.y + player.heightFixed);
			});
		}
	}

	@Test
	public void stompUsesAHitSideTouchKillsAndRespawnRestoresEnemies() throws Exception
	{
		Phone phone = Phone.inPlay();
		Player player = phone.game.player;
		OscillatingSprite enemy = (OscillatingSprite)((Sprite[])phone.engine("movers"))[0];
		Sprite coin = ((Sprite[])phone.engine("pickups"))[0];
		// Taking the first pickup here lets the end of the test show that a respawn does not bring
		// it back.
		phone.hold(Phone.KEY_6);
		phone.waitFor(() -> !coin.visible);
		phone.release(Phone.KEY_6);
		// stand left of the enemy's path until the view shows it
		phone.place(230, 180);
		phone.viewFollows();

		// Sets the player 2 px in from the enemy's left edge and 1 px above its top, so the touch
		// comes from above.
		phone.onEventThread(() -> { player.x = enemy.x + 2000; player.y = enemy.y - player.heightFixed - 1000; });
		phone.waitFor(() -> enemy.hitsLeft == 1);
		assertEquals(10, player.points);
		assertTrue("bounces up", player.velocityY < 0);
		assertEquals(3, player.lives);

		// Sets the player 6 px left of the enemy with its feet level with the enemy's bottom, so
		// the touch is from the side.
		phone.onEventThread(() -> { player.x = enemy.x - 6000; player.y = enemy.y + enemy.heightFixed - player.heightFixed; });
		phone.waitFor(() -> player.lives == 2);
		assertEquals(1, enemy.hitsLeft);

		// After the life is lost, the game passes through state 0 before the player stands at the
		// start, 40 px (40000).
		phone.waitFor(() -> phone.screen.state == 0);
		assertEquals(2, enemy.hitsLeft);
		assertTrue(enemy.visible);
		assertFalse("a pickup taken stays taken", coin.visible);
		assertEquals(40000, player.x);
	}

	@Test
	public void pickupsAddPointsAndLives() throws Exception
	{
		Phone phone = Phone.inPlay();
		Player player = phone.game.player;
		Sprite[] pickups = phone.engine("pickups");
		// the 5-point pickup, the 20-point one on the lower floor, the extra life on the ledge
		phone.place(76, 180);
		phone.waitFor(() -> player.points == 5);
		phone.place(578, 180);
		// 25 is the 5 points from before plus 20.
		phone.waitFor(() -> player.points == 25);
		assertEquals(3, player.lives);
		phone.place(596, 108);
		phone.waitFor(() -> player.lives == 4);
		assertEquals(25, player.points);
		for(Sprite pickup : pickups) assertFalse(pickup.visible);
	}

	@Test
	public void walkOutThroughTheExitIgnoresKeys() throws Exception
	{
		Phone phone = Phone.inPlay();
		phone.place(620, 108);
		// In FullCanvas, KEY_4 maps to LEFT, yet x must grow by more than 10 px (10000) while it
		// is held.
		phone.hold(Phone.KEY_4);
		int x = phone.game.player.x;
		phone.waitFor(() -> phone.game.player.x > x + 10000);
		phone.waitFor(() -> phone.game.levelIndex == 1);
		phone.release(Phone.KEY_4);
	}

	@Test
	public void recordScoreEntersOnlyAboveTheLowest() throws Exception
	{
		GameScreen screen = Phone.atTitle().screen;
		// The third argument false only asks whether the score would get in: the call answers
		// true, but record 1 still holds 240.
		assertFalse("equal to the lowest", screen.recordScore(240, "Even", true));
		assertTrue(screen.recordScore(241, "Check", false));
		assertEquals(240, new DataInputStream(new ByteArrayInputStream(screen.highscores.getRecord(1))).readInt());
		assertTrue(screen.recordScore(241, "Save", true));
		// Each record is an int score followed by a UTF name.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(screen.highscores.getRecord(1)));
		assertEquals(241, in.readInt());
		assertEquals("Save", in.readUTF());
		// the replaced record is now the lowest
		assertFalse(screen.recordScore(241, "Again", true));
	}

	@Test
	public void resourceIndexFindsEachEntryOfTheLoadedArchive() throws Exception
	{
		NonsensMIDlet midlet = Phone.atTitle().midlet;
		midlet.loadResourceIndex("/menu");
		byte[] last = midlet.readResource("hiscores.png");
		assertArrayEquals(new byte[] {(byte)0x89, 'P', 'N', 'G'}, new byte[] {last[0], last[1], last[2], last[3]});
		// IHDR width of the 100 pixel wide image
		assertEquals(100, new DataInputStream(new ByteArrayInputStream(last, 16, 4)).readInt());
		// From here, readResource looks up names in the /lev archive instead of /menu.
		midlet.loadResourceIndex("/lev");
		// level 14: no scrollers, one platform, no movers, no pickups
		byte[] level = midlet.readResource("14");
		assertArrayEquals(new byte[] {0, 0, 1, 0, 0}, new byte[] {level[0], level[1], level[2], level[3], level[4]});
	}
}
