/*
 * Runs the application. startApp builds the canvas and engine once, seeds six default high scores,
 * reads a saved game and loads the sounds. Each screen change sets GameScreen.state and its
 * images, then shows the canvas. A Timer running MidletTask drives the timed steps: splash to
 * title, level intro to game, and credits to exit. Resources come from bundle files whose index
 * loadResourceIndex reads into shared arrays, so the bundle holding a name must be loaded before
 * readResource or the image loaders ask for it. destroyApp writes level, score and lives to the
 * resumeData store, which startApp reads back.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class NonsensMIDlet extends MIDlet
{
	public Sound menuSound;
	public Sound menuSoundAlt;
	public boolean soundReady;
	/**
	 * Attached to menuSound in startApp; while its looping flag is true, each stop of menuSound
	 * starts menuSoundAlt once.
	 */
	public SoundLooper soundListener;
	
	/**
	 * Arguments for showScreen: 0 shows the game canvas and 4 the high score name box.
	 */
	public final int screenMain = 0;
	public final int screenLevel = 2;
	public final int screenOptions = 4;

	private boolean firstStart = true;
	private GameEngine game;
	private Command menuCommand = new Command("menu", Command.STOP, 1);
	
	public boolean canResume = false;
	public boolean gameInPlay = false;
	/**
	 * Filled from resumeData in startApp in the order level, points, third int; savedBonus holds
	 * that third int, which destroyApp writes as lives or -1.
	 */
	private int savedLevel;
	private int savedBonus;
	private int savedPoints;
	
	/**
	 * One Timer thread runs every MidletTask, so timed screen changes run on that thread rather
	 * than in key handlers.
	 */
	private Timer timer = new Timer();

	// pending timer actions: 1 start game, 2 exit, 3 splash, 4 title
	public MidletTask pendingTask;
	
	private GameScreen screen;
	
	private HighscoreBox highscoreBox = new HighscoreBox(this);
	
	public synchronized void startApp()
	{
		// everything is set up on the first start only
		if(firstStart)
		{
			firstStart = false;
			// Sets light 0, the backlight, to level 100.
			DeviceControl.setLights(0, 100);
			
			// Makes /data the current bundle; GameScreen's constructor reads points.png and
			// life.png from it.
			loadResourceIndex("/data");
			screen = new GameScreen(this);
			
			// Initialise highscores if empty record store
			try
			{
				// Throws, skipping the seeding, if the store could not be opened; a fresh store
				// gets the six defaults as record IDs 1 to 6, the IDs recordScore reads.
				if(screen.highscores.getNumRecords() == 0)
				{
					int highscores[] = {240,350,410,575,830,975};
					String names[] = {"Grumbo", "Indiana Jones", "Anden", "France", "Halle Barry", "Peter L"};
					for(int i=0; i<6; i++)
					{
						ByteArrayOutputStream tempRecordOut = new ByteArrayOutputStream();
						DataOutputStream tempRecordWriter = new DataOutputStream(tempRecordOut);
						// Each record is an int score followed by a UTF name, the layout
						// recordScore and the high score screen read back.
						tempRecordWriter.writeInt(highscores[i]);
						tempRecordWriter.writeUTF(names[i]);
						screen.highscores.addRecord(tempRecordOut.toByteArray(), 0, tempRecordOut.size());
					}
				}
			} catch(Exception e) {}
			// Check for resumedata
			try
			{
				// Opened without create, so before the first destroyApp this throws and canResume
				// stays false.
				RecordStore rs = RecordStore.openRecordStore("resumeData", false);
				ByteArrayInputStream tempRecordIn = new ByteArrayInputStream(rs.getRecord(1));
				DataInputStream tempRecordData = new DataInputStream(tempRecordIn);
				savedLevel = tempRecordData.readInt();
				savedPoints = tempRecordData.readInt();
				savedBonus = tempRecordData.readInt();
				// Only a non-negative third int enables Resume; -1 means nothing to resume.
				canResume = (savedBonus >= 0 ? true : false);
				rs.closeRecordStore();
				tempRecordData.close();
			} catch(Exception e) { }
			game = new GameEngine(this, screen);
			
			showSplash();
			
			// The .ott names below are looked up in the /sound bundle; the splash image was
			// already read from /data.
			loadResourceIndex("/sound");
			soundReady = true;
			try
			{
				// A failed load leaves soundReady false and the later sounds unset; showTitle,
				// quitToMenu and resumeGame check soundReady before touching them.
				game.pickupSound = new Sound(readResource("donut.ott"), Sound.FORMAT_TONE);
				game.bigPickupSound = new Sound(readResource("bigdonut.ott"), Sound.FORMAT_TONE);
				game.bonusSound = new Sound(readResource("life.ott"), Sound.FORMAT_TONE);
				game.hitSound = new Sound(readResource("death.ott"), Sound.FORMAT_TONE);
				game.damageSound = new Sound(readResource("jump.ott"), Sound.FORMAT_TONE);
				game.breakSound = new Sound(readResource("kill.ott"), Sound.FORMAT_TONE);
				menuSound = new Sound(readResource("menu1.ott"), Sound.FORMAT_TONE);
				menuSoundAlt = new Sound(readResource("menu2.ott"), Sound.FORMAT_TONE);
				soundListener = new SoundLooper(menuSoundAlt);
				menuSound.setSoundListener(soundListener);
			} catch(Exception e){ soundReady = false; }
			loadResourceIndex("/data");
		}
	}
	public void showSplash()
	{
		screen.backdrop = loadImage("novasa.png");
		screen.state = 2; // splash
		showScreen(screenMain);
		screen.repaint();
		screen.serviceRepaints();
		pendingTask = new MidletTask(this);
		pendingTask.action = 4;
		// After 2 seconds the timer thread shows the title (action 4); showTitle waits while
		// startApp has the "/sound" index loaded.
		timer.schedule(pendingTask, 2000);
	}
	/**
	 * Only 0 and 4 act; 4 also pauses the engine before the name entry box appears.
	 */
	public void showScreen(int scr)
	{
		switch(scr)
		{
			case 0:
				Display.getDisplay(this).setCurrent(screen);
				break;
			case 4:
				Display.getDisplay(this).setCurrent(highscoreBox);
				game.pause();
				break;
		}
	}
	/**
	 * The help image is read from /data after the level is unloaded; a key on the help screen then
	 * calls quitToMenu.
	 */
	public void showHelp()
	{
		// unload currently loaded level
		game.unloadLevel();
		// load helpbackground
		loadResourceIndex("/data");
		screen.state = 9; // help
		screen.backdrop = loadImage("help.png");
		screen.repaint();
	}
	public void quitToMenu()
	{
		if(soundReady)
		{
			// looping is cleared before stop so that the stop event of menuSound does not start
			// menuSoundAlt again.
			soundListener.looping = false;
			menuSound.stop();
			menuSoundAlt.stop();
		}
		
		// With canResume false, the next destroyApp writes current progress over the resume
		// record.
		canResume = false;
		
		loadResourceIndex("/data");
		game.restartLevel(0);
	}
	public void showHighscores()
	{
		loadResourceIndex("/menu");
		screen.backdrop = loadImage("woodbg.png");
		screen.state = 6; // high scores
		showScreen(screenMain);
		screen.repaint();
	}
	public void resumeGame()
	{
		// a paused level is continued, otherwise a saved game is loaded
		if(game.levelComplete) {
			startGame();
		} else if(canResume) {
			if(soundReady)
			{
				soundListener.looping = false;
				menuSound.stop();
				menuSoundAlt.stop();
			}
			canResume = false;
			// gameInPlay lets destroyApp store lives for this game.
			gameInPlay = true;
			// Passes level, then the third stored int (lives), then points.
			game.startLevel(savedLevel, savedBonus, savedPoints);
		}
	}
	public void showCredits()
	{
		loadResourceIndex("/menu");
		screen.backdrop = loadImage("woodbg.png");
		screen.state = 7; // credits
		showScreen(screenMain);
		screen.repaint();
		
		pendingTask = new MidletTask(this);
		pendingTask.action = 2;
		// Action 2 exits after 4000 ms; a key on the credits screen cancels this task and exits at
		// once.
		timer.schedule(pendingTask, 4000);
	}
	public void showMainMenu()
	{
		// Resume (item 1) is preselected when it is enabled; the canvas disables it when there is
		// neither a paused level nor a saved game.
		screen.cursor = (!game.levelComplete && !canResume ? 0 : 1);
		loadResourceIndex("/menu");
		// Nine tiles: items 0 to 3, their highlighted forms at 4 to 7, and the disabled Resume at
		// 8; e.g. a selected item 2 draws tile 6.
		screen.menuFrames = loadSpriteSheet("menutext.png", 9);
		screen.backdrop = loadImage("woodbg.png");
		screen.logoImage = loadImage("logo.png");
		screen.state = 4; // main menu
		screen.repaint();
	}
	public void showLevelSelect()
	{
		loadResourceIndex("/menu");
		screen.state = 0; // level intro
		screen.backdrop = loadImage("levelbg.png");
		showScreen(screenMain);
		screen.repaint();
		screen.serviceRepaints();
		// set a timer for when to go to start the game
		pendingTask = new MidletTask(this);
		pendingTask.action = 1;
		timer.schedule(pendingTask, 2000);
	}
	public void exitGame()
	{
		destroyApp(false);
	}
	/**
	 * Cancels only the task last stored in pendingTask; each schedule replaces that reference.
	 */
	public void cancelTask()
	{
		pendingTask.cancel();
	}
	public void showLevelLoading()
	{
		loadResourceIndex("/menu");
		screen.backdrop = loadImage("levelbg.png");
		// State 1 is the game-over screen; a key there calls checkHighscore.
		screen.state = 1; // game over
		showScreen(screenMain);
	}
	public void finishGame()
	{
		checkHighscore();
	}
	public void checkHighscore()
	{
		// With false, recordScore only tests whether the points beat the lowest of the six stored
		// scores; the name is written later by saveHighscore.
		if(screen.recordScore(game.player.points, "", false))
		{
			showScreen(screenOptions);
		} else {
			showMainMenu();
		}
	}
	public synchronized void showTitle()
	{
		screen.state = 3; // title
		screen.backdrop = loadImage("title.png");
		showScreen(screenMain);
		screen.repaint();
		
		if(soundReady)
		{
			try
			{
				menuSound.play(1);
			} catch(Exception e){ soundReady = false; }
		}
	}
	public void saveHighscore(String name)
	{
		loadResourceIndex("/menu");
		// Overwrites the lowest stored record with these points and the entered name.
		screen.recordScore(game.player.points, name, true);
	
		screen.backdrop = loadImage("woodbg.png");
		screen.logoImage = loadImage("hiscores.png");
		screen.state = 6; // high scores
		
		showScreen(screenMain);
	}
	public void startGame()
	{
		game.resume();
		// In state 5 every paint of the canvas runs the engine's update, draw list and interaction
		// checks.
		screen.state = 5; // game
		showScreen(screenMain);
	}
	public void pauseGame()
	{
		game.pause();
		showMainMenu();
	}
	
	protected void pauseApp()
	{
		game.pause();
		showMainMenu();
	}
	
	protected void destroyApp(boolean unconditional)
	{
		// keep an unused saved game, otherwise store the progress so the user can continue later
		if(!canResume)
		{
			// open the store
			try {
				RecordStore recordStore = RecordStore.openRecordStore("resumeData", true);
				ByteArrayOutputStream recordOut = new ByteArrayOutputStream();
				DataOutputStream recordWriter = new DataOutputStream(recordOut);
				recordWriter.writeInt(game.levelIndex);
				recordWriter.writeInt(game.savedScore);
				// Lives are kept only for a game in play beyond level 0 (gameInPlay is set by a
				// new game or a resume, cleared at game over and on the last level); otherwise -1
				// is written so startApp leaves canResume false.
				if(gameInPlay && game.levelIndex != 0)
				{
					recordWriter.writeInt(game.player.lives);
				} else {
					// -1 marks that there is nothing to resume
					recordWriter.writeInt(-1);
				}
				// A new store gets this as record ID 1; later exits overwrite ID 1, the only
				// record startApp reads.
				if(recordStore.getNumRecords() == 0)
				{
					recordStore.addRecord(recordOut.toByteArray(), 0, recordOut.size());
				} else {
					recordStore.setRecord(1, recordOut.toByteArray(), 0, recordOut.size());
				}
				recordStore.closeRecordStore();
			} catch (Exception e) {}
		}
		game.stop();
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
	}
	/**
	 * Returns null when the bytes cannot be decoded; canvas states 0 to 3 check backdrop for null
	 * before drawing it.
	 */
	public Image loadImage(String filename)
	{
		Image tempImg = null;
		byte[] imgData = readResource(filename);
		try
		{
			tempImg = Image.createImage(imgData, 0, imgData.length);
		} catch (Exception e) {}
		return tempImg;
	}
	public byte[] readResource(String filename)
	{
		int index = 0;
		// Linear search of the current index; the bytes are read from that same bundle file,
		// offset bytes from its start, through a new stream on each call.
		while(index < resourceCount && !filename.equals(resourceNames[index]))
		{
			index++;
		}
		byte[] readarray = new byte[resourceSizes[index]];
		try
		{
			Class midletClass = this.getClass();
			DataInputStream datafile = new DataInputStream(midletClass.getResourceAsStream(resourcePath));
			datafile.skipBytes(resourceOffsets[index]);
			datafile.readFully(readarray);
			datafile.close();
		} catch (IOException e) { e.printStackTrace(); }
		return readarray;
	}
	public PixelSprite createSpriteSheet(byte[] data, int scale)
	{
		short[] tempData = new short[0];
		int x = 0;
		int y = 0;
		try
		{
			// The decoded image is copied out as 16-bit ARGB 4444 values, one short per pixel, in
			// rows x wide.
			Image sheet = DirectUtils.createImage(data, 0, data.length);
			x = sheet.getWidth();
			y = sheet.getHeight();
			DirectGraphics dGraph = DirectUtils.getDirectGraphics(sheet.getGraphics());
			tempData = new short[x*y];
			dGraph.getPixels(tempData, 0, x, 0, 0, x, y, DirectGraphics.TYPE_USHORT_4444_ARGB);
		} catch (Exception e) {}
		// scale is passed as the tile count and x/scale as the tile width; e.g. a 66-pixel-wide
		// strip with 11 tiles gives tiles 6 pixels wide.
		return new PixelSprite(tempData, scale, x/scale, y);
	}
	public GlyphSheet loadSpriteSheet(String filename, int scale)
	{
		byte[] imgData = readResource(filename);
		return createSpriteSheet(imgData, scale);
	}
	
	public void loadResourceIndex(String filename)
	{
		resourcePath = filename;
		try
		{
			Class midletClass = this.getClass();
			InputStream dataIn = midletClass.getResourceAsStream(filename);
			DataInputStream datafile = new DataInputStream(dataIn);
			// Index layout: one count byte, then for each entry 12 name bytes, an int offset and a
			// short size.
			resourceCount = datafile.readByte();
			resourceNames = new String[resourceCount];
			resourceOffsets = new int[resourceCount];
			resourceSizes = new short[resourceCount];
			for(int i=0; i<resourceCount; i++)
			{
				String newStr = "";
				for(int j=0; j<12; j++)
				{
					char newChar;
					newChar = (char)datafile.readByte();
					// Spaces are dropped, so a 10-character name padded to 12 bytes matches the
					// plain filename.
					if(newChar != ' ')
					{
						newStr = newStr + newChar;
					}
				}
				resourceNames[i] = newStr;
				resourceOffsets[i] = datafile.readInt();
				resourceSizes[i] = datafile.readShort();
			}
			datafile.close();
		} catch (IOException e) { e.printStackTrace(); }
	}
	private String[] resourceNames;
	private int[] resourceOffsets;
	private short[] resourceSizes;
	
	private int resourceCount;
	private String resourcePath;

	/**
	 * Each schedule needs a fresh task, since a TimerTask can be scheduled only once; action picks
	 * the step run on the Timer thread.
	 */
	static class MidletTask extends TimerTask
	{
		public int action;
		private final NonsensMIDlet parent;
		
		private MidletTask(NonsensMIDlet midlet) { parent = midlet; }
		public void run()
		{
			switch(action)
			{
				case 1:
					// While loading, a new task is scheduled 500 ms later instead, and storing it
					// in pendingTask keeps cancelTask working on it.
					if(!parent.screen.loading)
					{
						parent.startGame();
						parent.screen.clearImages();
					} else {
						// reschedule this task
						parent.pendingTask = new MidletTask(parent);
						parent.pendingTask.action = 1;
						parent.timer.schedule(parent.pendingTask, 500);
					}
					break;
				case 2:
					parent.exitGame();
					parent.screen.clearImages();
					break;
				case 3:
					parent.showSplash();
					break;
				case 4:
					parent.showTitle();
					break;
			}
		}
	}
}
