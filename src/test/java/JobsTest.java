/*
 * Plays each job of the game through its keys, on a new Phone for each test, and checks screen
 * state, menu cursor, player fields and stored records after each step. The helpers hold shared
 * routes: listenToMenuMusic records the two menu sounds, fallOffTheStart and walkOutThroughTheExit
 * move the player, and readResumeData reads the saved progress. The stub Sound reports event 0 and
 * then event 1 for each play, so the listeners see both without any audio.
 * savedGameResumesAfterARestart uses file stores so its save outlives the first MIDlet, and it
 * first deletes the emulator's folder under the user's home so those stores start empty.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.nokia.mid.sound.SoundListener;

/** One test for each job the game offers, played through its keys. */
public class JobsTest
{
	/** Records the menu sounds; menu1's events still go on to the game's SoundLooper. */
	static List<String> listenToMenuMusic(Phone phone)
	{
		// The list is synchronized because the sound listeners run on the game's threads while the
		// test reads it.
		List<String> heard = Collections.synchronizedList(new ArrayList<>());
		// The game's listener is read before setSoundListener replaces it, so menu1's wrapper can
		// pass every event on to it.
		SoundListener looper = phone.midlet.soundListener;
		phone.midlet.menuSound.setSoundListener((s, e) -> { heard.add("menu1:" + e); looper.soundStateChanged(s, e); });
		phone.midlet.menuSoundAlt.setSoundListener((s, e) -> heard.add("menu2:" + e));
		return heard;
	}

	/** Walks right off the start floor until the fall costs a life. */
	static void fallOffTheStart(Phone phone, int livesAfter)
	{
		phone.hold(Phone.KEY_6);
		// Right is held until the player has fallen below 190 px, then let go so it does not keep
		// walking after the respawn.
		phone.waitFor(() -> phone.game.player.y > 190000);
		phone.release(Phone.KEY_6);
		// The caller gives the lives expected afterwards because it may have changed the lives
		// beforehand.
		phone.waitFor(() -> phone.game.player.lives == livesAfter);
	}

	/** From the ledge left of the extra life and the exit door, once the view has followed, into level 2. */
	static void walkOutThroughTheExit(Phone phone)
	{
		phone.place(570, 108);
		phone.viewFollows();
		phone.hold(Phone.KEY_6);
		phone.waitFor(() -> phone.game.levelIndex == 1);
		phone.release(Phone.KEY_6);
	}

	static int[] readResumeData() throws Exception
	{
		// The false argument means the store is not created here; it must already exist. getRecord
		// gives a byte array, so the stream can be read after the store is closed.
		RecordStore rs = RecordStore.openRecordStore("resumeData", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		rs.closeRecordStore();
		return new int[] {in.readInt(), in.readInt(), in.readInt()};
	}

	@Test
	public void startShowsSplashThenTitleWithMenuMusic() throws Exception
	{
		Phone phone = Phone.start("memory");
		// Right after start the screen is in state 2, the splash; the title is state 3, which
		// Phone.atTitle waits for.
		assertEquals(2, phone.screen.state);
		// the layout sizes are the canvas's own, on a screen that is not square
		assertEquals(phone.screen.getWidth() + "x" + phone.screen.getHeight(), GameScreen.screenWidth + "x" + GameScreen.screenHeight);
		List<String> heard = listenToMenuMusic(phone);
		// the title sets its state first, then its backdrop, then starts the music
		phone.waitFor(() -> heard.size() >= 4);
		assertEquals(3, phone.screen.state);
		assertTrue(phone.screen.backdrop != null);
		// Each sound's 0 then 1 comes from the stub's play, menu1 before menu2.
		assertEquals(Arrays.asList("menu1:0", "menu1:1", "menu2:0", "menu2:1"), heard);
	}

	@Test
	public void mainMenuSkipsGreyedResumeAndSelects() throws Exception
	{
		Phone phone = Phone.atTitle();
		// KEY_5 on the title opens the main menu, state 4, with the cursor on item 0.
		phone.press(Phone.KEY_5);
		assertEquals(4, phone.screen.state);
		assertEquals(0, phone.screen.cursor);
		// With no game to resume, DOWN from 0 skips greyed item 1 and lands on 2; UP from 0 wraps
		// to 3, the last item.
		phone.press(Phone.DOWN);
		assertEquals(2, phone.screen.cursor);
		phone.press(Phone.UP);
		assertEquals(0, phone.screen.cursor);
		phone.press(Phone.UP);
		assertEquals(3, phone.screen.cursor);
		// DOWN from 3 wraps back to 0, new game, and SOFT_LEFT selects it into help, state 9.
		phone.press(Phone.DOWN);
		phone.press(Phone.SOFT_LEFT);
		assertEquals(9, phone.screen.state);
	}

	@Test
	public void newGameGoesFromHelpThroughIntroIntoPlay() throws Exception
	{
		Phone phone = Phone.atTitle();
		phone.press(Phone.KEY_5);
		phone.press(Phone.SOFT_LEFT);
		assertEquals(9, phone.screen.state);
		// KEY_5 leaves help for the intro, state 0, with level, lives and points freshly set.
		phone.press(Phone.KEY_5);
		assertEquals(0, phone.screen.state);
		assertEquals(0, phone.game.levelIndex);
		assertEquals(3, phone.game.player.lives);
		assertEquals(0, phone.game.player.points);
		// no key: the intro's timer starts play
		phone.waitFor(() -> phone.screen.state == 5);
		assertEquals(40000, phone.game.player.x);
	}

	@Test
	public void playWalksJumpsCollectsAndLeavesByTheExit() throws Exception
	{
		Phone phone = Phone.inPlay();
		phone.hold(Phone.KEY_6);
		// Walking to 96 px takes the 5-point pickup on the way.
		phone.waitFor(() -> phone.game.player.x >= 96000);
		phone.release(Phone.KEY_6);
		assertEquals(5, phone.game.player.points);
		// KEY_3 jumps; the wait ends once the player lands on a platform right of 176 px, whose
		// top is at 180 px.
		phone.press(Phone.KEY_3);
		phone.waitFor(() -> phone.game.player.onPlatform && phone.game.player.x > 176000);
		assertEquals(180000, phone.game.player.y);

		walkOutThroughTheExit(phone);
		assertEquals(0, phone.screen.state);
		// Lives went from 3 to 4 through the extra life by the exit, which adds no points, so
		// points stay at 5.
		assertEquals(4, phone.game.player.lives);
		assertEquals(5, phone.game.player.points);
	}

	@Test
	public void deathRespawnsThenGameOverGoesToTheHighScoreCheck() throws Exception
	{
		Phone phone = Phone.inPlay();
		fallOffTheStart(phone, 2);
		phone.waitFor(() -> phone.screen.state == 0);
		assertEquals(40000, phone.game.player.x);
		phone.waitFor(() -> phone.screen.state == 5);

		// With one life left, the next fall ends the game: state 1, then KEY_5 goes on to the
		// high-score check.
		phone.onEventThread(() -> phone.game.player.lives = 1);
		fallOffTheStart(phone, 0);
		phone.waitFor(() -> phone.screen.state == 1);
		phone.press(Phone.KEY_5);
		// 0 points do not beat the lowest high score
		assertEquals(4, phone.screen.state);
	}

	@Test
	public void highScoreEntryReplacesTheLowest() throws Exception
	{
		Phone phone = Phone.inPlay();
		// 300 plus the 5-point pickup taken during the fall gives the 305 checked below.
		phone.onEventThread(() -> { phone.game.player.lives = 1; phone.game.player.points = 300; });
		// the walk off the start floor takes the 5-point pickup too
		fallOffTheStart(phone, 0);
		phone.waitFor(() -> phone.screen.state == 1);
		phone.press(Phone.KEY_5);
		phone.waitFor(() -> phone.display().getCurrent() instanceof HighscoreBox);
		HighscoreBox box = (HighscoreBox)phone.display().getCurrent();
		phone.onEventThread(() -> {
			box.setString("Ace");
			// The Done command is sent through the emulator's display access on the event thread,
			// as a press of the real key would be.
			MIDletBridge.getMIDletAccess(phone.midlet).getDisplayAccess().commandAction(box.doneCommand, box);
		});
		phone.waitFor(() -> phone.display().getCurrent() == phone.screen);
		// After the entry the table is shown, state 6.
		assertEquals(6, phone.screen.state);
		// record 1 held the lowest seeded score, 240
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(phone.screen.highscores.getRecord(1)));
		assertEquals(305, in.readInt());
		assertEquals("Ace", in.readUTF());
	}

	@Test
	public void highScoreTableListsSixRows() throws Exception
	{
		Phone phone = Phone.atTitle();
		phone.press(Phone.KEY_5);
		// DOWN from 0 skips the greyed resume item and lands on 2, the high-score table.
		phone.press(Phone.DOWN);
		phone.press(Phone.SOFT_LEFT);
		assertEquals(6, phone.screen.state);
		Image image = Image.createImage(176, 220);
		phone.onEventThread(() -> phone.screen.paint(image.getGraphics()));
		int[] row = new int[60 * 9];
		for(int i = 1; i <= 6; i++)
		{
			// Reads a 60 by 9 block at x 3 for each row; rows are 10 px apart starting at y 3 (i =
			// 1) through y 53 (i = 6).
			image.getRGB(row, 0, 60, 3, i * 10 - 7, 60, 9);
			// white text on the brown backdrop, whose blue is low
			assertTrue("name in row " + i, Arrays.stream(row).anyMatch(p -> (p & 0xff) > 0xc0));
		}
		// KEY_5 leaves the table for the main menu.
		phone.press(Phone.KEY_5);
		assertEquals(4, phone.screen.state);
	}

	@Test
	public void pauseReturnsToMenuAndResumeContinues() throws Exception
	{
		Phone phone = Phone.inPlay();
		phone.hold(Phone.KEY_6);
		phone.waitFor(() -> phone.game.player.x >= 60000);
		phone.release(Phone.KEY_6);
		// SOFT_RIGHT pauses into the menu with the cursor on item 1, resume.
		phone.press(Phone.SOFT_RIGHT);
		assertEquals(4, phone.screen.state);
		assertEquals(1, phone.screen.cursor);
		int x = phone.game.player.x;
		// resume is enabled now, so the highlight stops on it
		phone.press(Phone.UP);
		phone.press(Phone.DOWN);
		assertEquals(1, phone.screen.cursor);
		// Selecting resume returns to play, state 5, on the same level and at the same x.
		phone.press(Phone.SOFT_LEFT);
		assertEquals(5, phone.screen.state);
		assertEquals(0, phone.game.levelIndex);
		assertEquals(x, phone.game.player.x);

		// A pause from the system, not from a key, also leads to the menu.
		MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
		assertEquals(4, phone.screen.state);
	}

	@Test
	public void creditsEndTheMidletAndSaveProgress() throws Exception
	{
		Phone phone = Phone.atTitle();
		phone.press(Phone.KEY_5);
		// UP from item 0 wraps to 3, the credits, state 7.
		phone.press(Phone.UP);
		phone.press(Phone.SOFT_LEFT);
		assertEquals(7, phone.screen.state);
		// no key: the credits close after 4 s
		phone.waitFor(() -> MIDletBridge.getMIDletContext(phone.midlet) == null);
		// level 1, score 0, and -1: nothing to resume from level 1
		assertEquals(Arrays.toString(new int[] {0, 0, -1}), Arrays.toString(readResumeData()));
	}

	@Test
	public void savedGameResumesAfterARestart() throws Exception
	{
		// Deletes the emulator's stores under the user's home so the file stores start empty.
		deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
		Phone phone = Phone.inPlay("file");
		phone.hold(Phone.KEY_6);
		phone.waitFor(() -> phone.game.player.points == 5);
		phone.release(Phone.KEY_6);
		walkOutThroughTheExit(phone);
		phone.waitFor(() -> phone.screen.state == 5);
		// SOFT_RIGHT pauses with the cursor on 1; two UPs go 1, 0, then wrap to 3, the credits;
		// KEY_5 is pressed there before the wait for the MIDlet to end.
		phone.press(Phone.SOFT_RIGHT);
		phone.press(Phone.UP);
		phone.press(Phone.UP);
		phone.press(Phone.SOFT_LEFT);
		phone.press(Phone.KEY_5);
		phone.waitFor(() -> MIDletBridge.getMIDletContext(phone.midlet) == null);

		// A second MIDlet on the same file stores opens its menu on resume, item 1, because
		// progress was saved.
		Phone again = Phone.atTitle("file");
		again.press(Phone.KEY_5);
		assertEquals(1, again.screen.cursor);
		again.press(Phone.SOFT_LEFT);
		assertEquals(1, again.game.levelIndex);
		assertEquals(4, again.game.player.lives);
		assertEquals(5, again.game.player.points);
		again.waitFor(() -> again.screen.state == 5);
	}

	@Test
	public void lastLevelWalksOutWithMenuMusicToTheHighScoreCheck() throws Exception
	{
		Phone phone = Phone.inPlay();
		List<String> heard = listenToMenuMusic(phone);
		// Both writes run in one event-thread call, so play never sees the new points before the
		// jump to level 14.
		phone.onEventThread(() -> { phone.game.player.points = 300; phone.game.enterLevel(13); });
		phone.waitFor(() -> phone.screen.state == 5);
		assertEquals(phone.game.lastLevel, phone.game.levelIndex);
		// menu2:0 shows the menu music started on the last level.
		assertTrue(heard.contains("menu2:0"));
		int x = phone.game.player.x;
		// KEY_4 maps to LEFT, so the player walking right means the last level ignores the key.
		phone.hold(Phone.KEY_4);
		Phone.sleep(300);
		assertTrue("walks right on its own", phone.game.player.x > x);
		phone.release(Phone.KEY_4);
		phone.waitFor(() -> phone.display().getCurrent() instanceof HighscoreBox);
		assertFalse(phone.game.levelComplete);
	}

	/**
	 * Deletes depth-first; listFiles gives null for a plain file or a missing path, which ends the
	 * recursion, and delete's result is not checked.
	 */
	static void deleteTree(File f)
	{
		File[] children = f.listFiles();
		if(children != null) for(File c : children) deleteTree(c);
		f.delete();
	}
}
