/*
 * Runs one level of a side-scrolling platform game. It reads a level from a binary resource into
 * sprite arrays, steps the player, platforms and enemies each frame, eases a camera toward the
 * player and builds a back-to-front list of visible sprites for the view. The run loop only
 * repaints and paces frames; update, buildDrawList and checkInteractions are public and are not
 * called from this class. checkInteractions reads the index ranges that buildDrawList records, so
 * buildDrawList must run first in each frame. levelState steers the flow between play, walking out
 * through the exit and the pause after a death.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class GameEngine implements Runnable {
	/**
	 * 0 is normal play, 1 is the automatic walk-out after reaching the exit, and 2 is dying until
	 * 1500 ms have passed and buildDrawList calls handleDeath.
	 */
	private int levelState;
	private final int phaseIdle = 0x0;
	private final int phaseRunning = 0x1;
	private final int phasePaused = 0x2;
	private final int phaseWon = 0x3;
	private final int phaseDying = 0x4;
	private final int phaseEnded = 0x5;
	public boolean godMode = false;
	private final int modeOff = 0x0;
	private final int modeSlow = 0x1;
	private final int modeFast = 0x2;
	private final int modeMax = 0x3;
	private boolean inputEnabled = true;
	/**
	 * Set by killPlayer; buildDrawList compares it with the clock to end the dying state.
	 */
	private long deathTime;
	/**
	 * enterLevel stores 1 as a marker on the first level, and resume swaps it for the real time.
	 * buildDrawList starts the arrow hint 800 ms after this.
	 */
	public long levelStartTime;
	private boolean upHeld;
	public Sound pickupSound;
	public Sound bigPickupSound;
	public Sound bonusSound;
	public Sound hitSound;
	public Sound damageSound;
	public Sound breakSound;
	private int canvasWidth;
	private int canvasHeight;
	private NonsensMIDlet midlet;
	private GameScreen view;
	private boolean stopped;
	private boolean firstRun = true;
	private boolean paused;
	/**
	 * Boundaries inside drawList written by buildDrawList; checkInteractions scans only
	 * visibleStart to visibleMoverEnd (enemies) and visiblePickupStart to visiblePickupEnd
	 * (pickups).
	 */
	private int visibleBackgroundEnd;
	private int visiblePlatformEnd;
	private int visibleStart;
	private int visibleMoverEnd;
	private int visiblePickupStart;
	private int visiblePickupEnd;
	private long lastUpdateTime;
	private int frameTime;
	/**
	 * Milliseconds the constructor's calibration loop took; at 100 or more, run stops sleeping
	 * between frames.
	 */
	private int loopTimeMs;
	private boolean arrowUsed;
	Thread thread;
	public final int lastLevel = 13;
	public int levelIndex;

	private int startX;
	private int startY;
	private int exitX;
	private int exitY;
	private short foregroundCount;
	private short backgroundCount;
	private short platformCount;
	private short moverCount;
	private int objectCount;
	private short pickupCount;
	/**
	 * Level size and bounds in fixed-point units, set by loadLevelFile.
	 */
	private int levelHeight;
	private int unusedCounter;
	private int minX;
	private int levelWidth;

	/**
	 * Target view origin computed each update; scrollX and scrollY are the actual origin, which
	 * moves toward this target.
	 */
	public int cameraX = 0;
	public int cameraY = 0;

	public int scrollX = 0;
	public int scrollY = 0;
	public boolean levelComplete = false;
	public int savedScore;
	private int viewRight;
	private int viewBottom;
	private Sprite[] movers;
	private Sprite[] backgrounds;
	private TiledSprite[] platforms;
	private Sprite[] foregrounds;
	private Sprite[] pickups;
	/**
	 * Holds at most 50 entries, including the null that marks the end of the list.
	 */
	public Sprite[] drawList;
	/**
	 * Player bottom before this frame's move; the landing tests need it to tell a fall onto a top
	 * surface from a pass through it.
	 */
	int playerBottom;
	/**
	 * Set by the diagonal jumps (keys 49 and 51). Landing or a later key press clears it and stops
	 * the sideways drift.
	 */
	boolean bouncing = false;
	boolean movingLeft = false;
	boolean movingRight = false;
	public TimedAnimation puff;
	public TimedAnimation puffSmall;
	public TimedAnimation arrow;
	public Player player;
	public Sprite exitDoor;

	/**
	 * No level is loaded yet, so startX, startY, exitX and exitY are still 0 here. respawnPlayer
	 * and loadLevelFile move the player and the exit once a level is read.
	 */
	public GameEngine(NonsensMIDlet midlet, GameScreen view) {
		this.midlet = midlet;
		this.view = view;
		canvasWidth = view.getWidth();
		canvasHeight = view.getHeight();
		view.setGame(this);
		stopped = false;
		GlyphSheet manSheet = midlet.loadSpriteSheet("man.png", 5);
		player = new Player(manSheet, startX, startY, 150);
		exitDoor = new Sprite(midlet.loadSpriteSheet("exit.png", 1), exitX, exitY);
		puff = new TimedAnimation(midlet.loadSpriteSheet("puff.png", 5), 0, 0, 200);
		puffSmall = new TimedAnimation(midlet.loadSpriteSheet("puffmini.png", 5), 0, 0, 200);
		drawList = new Sprite[50];
		// Time a busy loop to gauge how fast the device is
		long calibStart = System.currentTimeMillis();
		// loopTimeMs becomes the milliseconds taken by 30000 increments.
		int sink = 0;
		for (int i = 0; i < 30000; i++) {
			sink += 1;
		}
		if (sink > 0) {
			loopTimeMs = (int)(System.currentTimeMillis() - calibStart);
		}
		// Created but not started; the first call to resume starts it.
		thread = new Thread(this);
	}

	public void stop() {
		stopped = true;
	}

	public void pause() {
		paused = true;
	}

	/**
	 * Also records when the level started, then restarts frame timing so time spent paused is not
	 * counted as one long frame.
	 */
	public void resume() {
		if (levelStartTime == 1) {
			levelStartTime = System.currentTimeMillis();
		}

		if (firstRun) {
			thread.start();
			firstRun = false;
		}

		paused = false;
		lastUpdateTime = System.currentTimeMillis();

		// On the final level the player cannot steer: levelState 1 makes applyMovement walk them
		// right until update ends the game, while the menu sound loops.
		if (levelIndex == lastLevel) {
			inputEnabled = false;
			levelState = 1;
			midlet.soundListener.looping = true;
			midlet.menuSound.play(1);

		} else {
			inputEnabled = true;
		}
	}

	/**
	 * While paused it sleeps 100 ms and continues, skipping the stopped check, so the loop can
	 * only end after it is unpaused.
	 */
	public void run() {
		long frameStart = System.currentTimeMillis();
		while (true) {
			if (paused) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				continue;
			} else {
				view.repaint();
				// Throttle to about 30 ms per frame on fast devices
				int elapsed = (int)(System.currentTimeMillis() - frameStart);
				// For example, a frame that took 12 ms sleeps another 18 ms. On slow devices the
				// loop never sleeps.
				if (elapsed < 30 && loopTimeMs < 100) {
					try {
						Thread.sleep(30 - elapsed);
					} catch (InterruptedException e) {
					}
				}
				frameStart = System.currentTimeMillis();
			}
			if (stopped) return;
		}
	}

	/**
	 * Begins a fresh game at the given level with 3 lives and 0 points.
	 */
	public void restartLevel(int levelNumber) {
		midlet.gameInPlay = true;
		player.lives = 3;
		player.points = 0;
		enterLevel(levelNumber);
	}

	/**
	 * Loads a level with lives and points passed in. The file name is the index plus one, so index
	 * 0 reads level "1". savedScore keeps the points held on entry.
	 */
	public void startLevel(int lvl, int lives, int points) {
		levelIndex = lvl;
		midlet.showLevelSelect();
		String levelFile = String.valueOf(levelIndex + 1);
		loadLevelFile(levelFile);
		player.lives = lives;
		player.points = points;
		savedScore = points;
		respawnPlayer();
	}

	/**
	 * Drops every level array so memory can be reclaimed. update and buildDrawList need these
	 * arrays, so a level must be loaded before they run again.
	 */
	public void unloadLevel() {
		drawList = null;
		drawList = new Sprite[50];
		foregrounds = null;
		platforms = null;
		backgrounds = null;
		movers = null;
		pickups = null;
		System.gc();
	}

	/**
	 * Keeps the player's lives and points. Only level 0 gets the arrow hint, placed 65 px right
	 * and 20 px down from the view origin.
	 */
	public void enterLevel(int lvl) {
		levelIndex = lvl;
		midlet.showLevelSelect();
		String levelFile = String.valueOf(levelIndex + 1);
		loadLevelFile(levelFile);
		savedScore = player.points;
		respawnPlayer();
		if (levelIndex == 0) {
			arrowUsed = false;
			levelStartTime = 1;
			arrow = new TimedAnimation(midlet.loadSpriteSheet("arrow.png", 2), 0, 0, 300);
			arrow.x = scrollX + 65000;
			arrow.y = scrollY + 20000;
		} else {
			arrow = null;
		}
	}

	/**
	 * Order matters: movement and the player's own step come first, then landing, then platforms
	 * carrying the player, then the camera and the level-exit checks.
	 */
	public void update() {
		long now = System.currentTimeMillis();
		// Milliseconds since the previous update. Speeds below are multiplied by it, so movement
		// depends on time rather than frame rate.
		frameTime = (int)(now - lastUpdateTime);
		lastUpdateTime = now;
		playerBottom = player.y + player.heightFixed;
		applyMovement();
		player.update(frameTime);

		// Landing is tested only while falling or at rest. The platform already carrying the
		// player is tried first, and all platforms are scanned only when that fails.
		if (player.velocityY >= 0) {
			player.onPlatform = false;
			if (player.platform != null) {
				landOnPlatform(player.platform);
			}
			if (!player.onPlatform) {
				if (player.platform != null) {
					player.platform.carrying = false;
					player.platform = null;
				}
				for (int i = 0; i < platforms.length; i++) {
					landOnPlatform(platforms[i]);
				}
			}
		}

		for (int i = 0; i < platforms.length; i++) {
			int delta;
			// carrying is set on the platform under the player. The delta its update returns is
			// added to the player, and playerBottom follows so later tests use the moved position.
			if (platforms[i].carrying) {
				delta = platforms[i].update(frameTime);
				if (platforms[i].vertical) {
					player.y += delta;
					playerBottom += delta;
				} else {
					player.x += delta;
				}
			} else {
				platforms[i].update(frameTime);
			}
		}

		if (player.transform == 0) {
			// Coordinates are fixed point with 1000 units per pixel, so canvasWidth * 1000 is the
			// screen width. Facing left (transform 0) puts the player 80% across the screen,
			// facing right 20%. On a 176-pixel screen that is 140800 or 35200 units from the left
			// edge.
			cameraX = player.x - canvasWidth * 800 + player.widthFixed / 2;
		} else {
			cameraX = player.x - canvasWidth * 200 + player.widthFixed / 2;
		}

		// Centres the player vertically. While key 56 is held, the target shifts 30% of the screen
		// height further down the level.
		cameraY = player.y - canvasHeight * 500 + player.heightFixed / 2;
		if (upHeld) {
			cameraY += canvasHeight * 300;
		}

		// Keeps the view inside the level's bottom and right edges, then its left edge.
		if (cameraY > levelHeight - canvasHeight * 1000) {
			cameraY = levelHeight - canvasHeight * 1000;
		}
		if (cameraX > levelWidth - canvasWidth * 1000) {
			cameraX = levelWidth - canvasWidth * 1000;
		}
		if (cameraX < minX) {
			cameraX = minX;
		}

		// Moves 150 units per ms toward the target. At 40 ms a frame that is 6000 units, or 6 px,
		// and the clamp stops it from overshooting.
		if (scrollX > cameraX) {
			scrollX -= frameTime * 150;
			if (scrollX < cameraX) {
				scrollX = cameraX;
			}
		} else if (scrollX < cameraX) {
			scrollX += frameTime * 150;
			if (scrollX > cameraX) {
				scrollX = cameraX;
			}
		}

		// Vertical easing follows the player's vertical speed. Going up with vy = -120000, the
		// step is (-60 - 10) units per ms, so -2800 over 40 ms. At rest it uses -80 per ms going
		// up and 150 per ms going down.
		int vy = player.velocityY;
		if (scrollY > cameraY) {
			scrollY += frameTime * (vy / 2000 - 10);
			if (vy == 0) {
				scrollY -= frameTime * 70;
			}
			if (scrollY < cameraY) {
				scrollY = cameraY;
			}
		} else if (scrollY < cameraY) {
			scrollY += frameTime * (vy / 1000);
			if (vy == 0) {
				scrollY += frameTime * 150;
			}
			if (scrollY > cameraY) {
				scrollY = cameraY;
			}
		}

		// Far edges of the view, used by inView.
		viewRight = scrollX + canvasWidth * 1000;
		viewBottom = scrollY + canvasHeight * 1000;

		// The level edges hold the player only while input is on, so the exit walk can carry them
		// past levelWidth.
		if (inputEnabled) {
			if (player.x < minX) {
				player.x = minX;
			}
			if (player.x + player.widthFixed > levelWidth) {
				player.x = levelWidth - player.widthFixed;
			}
		}

		// Falling below the level kills the player unless they are already dying or godMode is on.
		if (player.y + player.heightFixed > levelHeight) {
			if (levelState != 2 && !godMode) {
				player.loseLife();
				killPlayer();
			}
		}

		// levelState 1 is the walk-out after touching the exit, and the level ends once the player
		// is 10 units past the right edge. The last level hands control to the
		// midlet instead of loading another level.
		if (levelState == 1 && player.x > levelWidth + 10000) {
			levelState = 0;
			if (levelIndex == 12) {
				midlet.gameInPlay = false;
			}
			if (levelIndex == lastLevel) {
				midlet.gameInPlay = false;
				levelComplete = false;
				midlet.finishGame();
				clearMoveFlags();
			} else {
				enterLevel(levelIndex + 1);
			}
		}

		// The casts hold because loadLevelFile creates only PercentScroller objects for background
		// and foreground kinds.
		for (int i = 0; i < movers.length; i++) {
			movers[i].update(frameTime);
		}
		for (int i = 0; i < backgrounds.length; i++) {
			((PercentScroller)backgrounds[i]).computePosition(scrollX, scrollY);
		}
		for (int i = 0; i < foregrounds.length; i++) {
			((PercentScroller)foregrounds[i]).computePosition(scrollX, scrollY);
		}
	}

	/**
	 * List order is paint order: backgrounds, platforms, enemies, exit, pickups, arrow, puffs,
	 * player, foregrounds. Hidden enemies and pickups are left out.
	 */
	public void buildDrawList() {
		int idx = 0;

		for (int i = 0; i < backgrounds.length; i++) {
			if (inView(backgrounds[i])) {
				drawList[idx++] = backgrounds[i];
			}
		}
		visibleBackgroundEnd = idx;

		for (int i = 0; i < platforms.length; i++) {
			if (inView(platforms[i])) {
				drawList[idx++] = platforms[i];
			}
		}
		visiblePlatformEnd = idx;

		// Enemies start where platforms end.
		visibleStart = idx;
		for (int i = 0; i < movers.length; i++) {
			if (inView(movers[i]) && movers[i].visible) {
				drawList[idx++] = movers[i];
			}
		}
		visibleMoverEnd = idx;

		if (inView(exitDoor)) {
			drawList[idx++] = exitDoor;
		}

		visiblePickupStart = idx;
		for (int i = 0; i < pickups.length; i++) {
			if (inView(pickups[i]) && pickups[i].visible) {
				drawList[idx++] = pickups[i];
			}
		}
		visiblePickupEnd = idx;

		if (arrow != null) {
			// The arrow animation is started once, 800 ms after the level started.
			if (levelStartTime + 800 < System.currentTimeMillis() && !arrowUsed) {
				arrow.start(4);
				arrowUsed = true;
			}
			drawList[idx++] = arrow;
		}

		drawList[idx++] = puff;
		drawList[idx++] = puffSmall;

		// While dying, the player is not drawn. After 1500 ms this method runs handleDeath, so
		// respawn happens here rather than in update.
		if (levelState == 2) {
			if (System.currentTimeMillis() - deathTime > 1500) {
				levelState = 0;
				handleDeath();
			}
		} else {
			drawList[idx++] = player;
		}

		for (int i = 0; i < foregrounds.length; i++) {
			if (inView(foregrounds[i])) {
				drawList[idx++] = foregrounds[i];
			}
		}
		// Ends the list for the reader; there is no separate count.
		drawList[idx] = null;
	}

	/**
	 * Rectangle test in fixed point against the current scroll window. Sprites that only touch the
	 * window edge count as visible.
	 */
	public boolean inView(Sprite s) {
		if (s.x + s.widthFixed < scrollX) return false;
		if (s.x > viewRight) return false;
		if (s.y + s.heightFixed < scrollY) return false;
		if (s.y > viewBottom) return false;
		return true;
	}

	/**
	 * Depends on the index ranges from this frame's buildDrawList, so it sees only visible,
	 * on-screen sprites.
	 */
	public void checkInteractions() {
		if (!inputEnabled) return;

		// Landing on an OscillatingSprite that still has hits left stomps it: +5 points, and
		// landOnSprite bounces the player. Any other contact with an enemy, including from the
		// side or with a Bouncer, kills the player. With hits = 3, two stomps play damageSound and
		// the third breaks it.
		for (int i = visibleStart; i < visibleMoverEnd; i++) {
			if (drawList[i] instanceof OscillatingSprite && landOnSprite(drawList[i])
					&& ((OscillatingSprite)drawList[i]).hitsLeft > 0) {
				player.points = player.points + 5;
				if (--((OscillatingSprite)drawList[i]).hitsLeft <= 0) {
					if (midlet.soundReady) {
						breakSound.play(1);
					}
					drawList[i].visible = false;
					puff.start(1);
					// Centres the large puff on the broken enemy.
					puff.x = drawList[i].x + drawList[i].widthFixed / 2 - puff.widthFixed / 2;
					puff.y = drawList[i].y + drawList[i].heightFixed / 2 - puff.heightFixed / 2;
				} else {
					if (midlet.soundReady) {
						damageSound.play(1);
					}
					puffSmall.start(1);
					puffSmall.x = player.x + player.widthFixed / 2 - puffSmall.widthFixed / 2;
					puffSmall.y = player.y + player.heightFixed - puffSmall.heightFixed / 2;
				}
			} else if (overlapsPlayer(drawList[i])) {
				if (midlet.soundReady) {
					hitSound.play(1);
				}
				if (!godMode) {
					player.loseLife();
					killPlayer();
				}
			}
		}

		// The casts hold because pickups is filled only with OffsetSprite. Hiding the pickup stops
		// it from being collected again in later frames.
		for (int i = visiblePickupStart; i < visiblePickupEnd; i++) {
			if (overlapsPlayer(drawList[i])) {
				drawList[i].visible = false;
				if (midlet.soundReady) {
					// The sounds are chosen for 5 points, 20 or more points, and one extra life.
					if (((OffsetSprite)drawList[i]).points == 5) {
						pickupSound.play(1);
					}
					if (((OffsetSprite)drawList[i]).points >= 20) {
						bigPickupSound.play(1);
					}
					if (((OffsetSprite)drawList[i]).lives == 1) {
						bonusSound.play(1);
					}
				}
				player.addPoints(((OffsetSprite)drawList[i]).points);
				player.lives = player.lives + ((OffsetSprite)drawList[i]).lives;
			}
		}

		// Touching the exit starts the walk-out. applyMovement then sets the speed, and update
		// ends the level once the player passes the right edge.
		if (overlapsPlayer(exitDoor)) {
			levelState = 1;
			inputEnabled = false;
		}
	}

	/**
	 * With lives left, stompable enemies are restored and the player restarts at the level start;
	 * collected pickups stay hidden. With none left, the game-over path runs.
	 */
	public void handleDeath() {
		if (player.lives > 0) {
			resetCoins();
			respawnPlayer();
			midlet.showLevelSelect();
		} else {
			midlet.gameInPlay = false;
			levelComplete = false;
			midlet.showLevelLoading();
			clearMoveFlags();
		}
	}

	/**
	 * Makes each OscillatingSprite visible again and refills its hitsLeft from hits.
	 */
	public void resetCoins() {
		for (int i = 0; i < movers.length; i++) {
			if (movers[i] instanceof OscillatingSprite) {
				movers[i].visible = true;
				((OscillatingSprite)movers[i]).hitsLeft = ((OscillatingSprite)movers[i]).hits;
			}
		}
	}

	/**
	 * Freezes the player and starts the death puff 10 px left of and 14 px below the player's
	 * origin. Callers take the life themselves with loseLife.
	 */
	public void killPlayer() {
		inputEnabled = false;
		puff.start(1);
		levelState = 2;
		deathTime = System.currentTimeMillis();
		player.speed = 0;
		player.velocityY = 0;
		puff.x = player.x - 10000;
		puff.y = player.y + 14000;
	}

	/**
	 * Places the view directly at its target with no easing, using the right-facing 20% offset and
	 * the same clamps as update. This makes sure inView works before the next update.
	 */
	public void respawnPlayer() {
		clearMoveFlags();
		player.x = startX;
		player.y = startY;
		player.transform = DirectGraphics.FLIP_HORIZONTAL;
		scrollX = player.x - canvasWidth * 200 + player.widthFixed / 2;
		scrollY = player.y - canvasHeight * 500 + player.heightFixed / 2;
		if (scrollY > levelHeight - canvasHeight * 1000) {
			scrollY = levelHeight - canvasHeight * 1000;
		}
		if (scrollX > levelWidth - canvasWidth * 1000) {
			scrollX = levelWidth - canvasWidth * 1000;
		}
		if (scrollX < minX) {
			scrollX = minX;
		}
		viewRight = scrollX + canvasWidth * 1000;
		viewBottom = scrollY + canvasHeight * 1000;
		player.speed = 0;
		player.velocityY = 0;
	}

	/**
	 * Bounding-box overlap where touching edges count as contact.
	 */
	public boolean overlapsPlayer(Sprite s) {
		if (s.x + s.widthFixed < player.x) return false;
		if (s.x > player.x + player.widthFixed) return false;
		if (s.y + s.heightFixed < player.y) return false;
		if (s.y > player.y + player.heightFixed) return false;
		return true;
	}

	public void landOnPlatform(TiledSprite platform) {
		// The player lands only if its bottom reached the platform top this frame while its bottom
		// before the move was at or above it. A vertical platform with a negative step widens
		// that tolerance by the size of the step.
		if (player.y + player.heightFixed < platform.y
				|| player.x + player.widthFixed <= platform.x
				|| player.x >= platform.x + platform.widthFixed
				|| playerBottom > platform.y - (platform.step < 0 && platform.vertical ? platform.step : 0)) {
			return;
		}

		// carrying makes update move the player by this platform's step each frame.
		player.onPlatform = true;
		platform.carrying = true;
		player.platform = platform;
		player.y = platform.y - player.heightFixed;
		player.velocityY = 0;

		// Landing from a diagonal jump ends its sideways drift.
		if (bouncing) {
			bouncing = false;
			player.speed = 0;
		}
	}

	/**
	 * Same top-landing test as landOnPlatform, without the moving-platform allowance. On success
	 * it puts the player on top and bounces them with -70000, a weaker launch than the -120000
	 * jump.
	 */
	public boolean landOnSprite(Sprite s) {
		if (player.y + player.heightFixed >= s.y
				&& player.x + player.widthFixed > s.x
				&& player.x < s.x + s.widthFixed
				&& playerBottom <= s.y) {
			player.y = s.y - player.heightFixed;
			player.velocityY = -70000;
			return true;
		}
		return false;
	}

	/**
	 * Releases use codes 2, 5 and 6, not the codes pressKey handles. Letting go of left or right
	 * stops the player at once, with no slowing down.
	 */
	public void releaseKey(int keyCode) {
		switch (keyCode) {
			case 2:
				movingLeft = false;
				player.speed = 0;
				break;
			case 5:
				movingRight = false;
				player.speed = 0;
				break;
			case 6:
				upHeld = false;
				break;
		}
	}

	/**
	 * Keys 49 and 51 jump with sideways drift left or right, 50 jumps straight up, 52 and 54 start
	 * walking, and 56 looks down. A jump works only while standing on a platform.
	 */
	public void pressKey(int keyCode) {
		if (!inputEnabled) return;

		// Any key other than the walk keys cancels a diagonal jump's drift in mid-air.
		if (bouncing) {
			bouncing = false;
			if (keyCode != 52 && keyCode != 54) {
				player.speed = 0;
			}
		}

		switch (keyCode) {
			case 49:
				if (player.onPlatform) {
					player.velocityY = -120000;
					player.transform = 0;
					player.onPlatform = false;
					if (player.platform != null) {
						player.platform.carrying = false;
						player.platform = null;
					}
					bouncing = true;
					player.speed = -55000;
				}
				break;
			case 50:
				if (player.onPlatform) {
					player.velocityY = -120000;
					if (player.platform != null) {
						player.platform.carrying = false;
						player.platform = null;
					}
					player.onPlatform = false;
				}
				break;
			case 51:
				if (player.onPlatform) {
					player.velocityY = -120000;
					player.transform = DirectGraphics.FLIP_HORIZONTAL;
					player.onPlatform = false;
					if (player.platform != null) {
						player.platform.carrying = false;
						player.platform = null;
					}
					bouncing = true;
					player.speed = 55000;
				}
				break;
			case 52:
				player.transform = 0;
				movingLeft = true;
				if (godMode) {
					player.speed = -200000;
				}
				break;
			case 54:
				player.transform = DirectGraphics.FLIP_HORIZONTAL;
				movingRight = true;
				if (godMode) {
					player.speed = 200000;
				}
				break;
			case 56:
				upHeld = true;
				break;
		}
	}

	public void clearMoveFlags() {
		movingRight = false;
		movingLeft = false;
	}

	/**
	 * Accelerates 150 units per ms per frame up to 55000. At 40 ms per frame that adds 6000 each
	 * frame, so full speed takes 10 frames. The walk-out speed is set before the input check so it
	 * applies with input off.
	 */
	public void applyMovement() {
		if (levelState == 1) {
			player.speed = 55000;
		}
		if (!inputEnabled) return;

		if (movingRight) {
			player.speed += 150 * frameTime;
			if (player.speed > 55000) {
				player.speed = 55000;
			}
		}
		if (movingLeft) {
			player.speed -= 150 * frameTime;
			if (player.speed < -55000) {
				player.speed = -55000;
			}
		}
	}

	/**
	 * Shows the loading screen synchronously, reads the level record, then builds the sprites. The
	 * record holds five object counts, height, width and start position, then the sheet records,
	 * then the objects, then the exit position.
	 */
	private void loadLevelFile(String levelName) {
		view.loading = true;
		view.repaint();
		view.serviceRepaints();
		try {
			midlet.loadResourceIndex("/lev");
			byte[] data = midlet.readResource(levelName);
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bis);

			foregroundCount = dis.readByte();
			backgroundCount = dis.readByte();
			platformCount = dis.readByte();
			moverCount = dis.readByte();
			pickupCount = dis.readByte();
			// Objects of all kinds follow in one mixed sequence, so the total count controls the
			// read loop.
			objectCount = foregroundCount + backgroundCount + platformCount + moverCount + pickupCount;
			// Level coordinates are stored in whole units and kept as fixed point (x1000)
			levelHeight = dis.readShort() * 1000;
			unusedCounter = 0;
			minX = 0;
			levelWidth = dis.readShort() * 1000;
			startX = dis.readShort() * 1000;
			startY = dis.readShort() * 1000;
			byte sheetCount = dis.readByte();
			// The sheet loops are inclusive, so the file holds sheetCount + 1 sheet records.
			GlyphSheet[] sheets = new GlyphSheet[sheetCount + 1];
			ImageData[] imageData = new ImageData[sheetCount + 1];
			// Image files come from a different resource index than the level records.
			midlet.loadResourceIndex("/data");

			for (int s = 0; s <= sheetCount; s++) {
				// Image names are stored as 8 space-padded characters
				String raw = "";
				for (int c = 0; c < 8; c++) {
					char ch = (char)dis.readByte();
					if (ch != ' ') {
						raw = raw + ch;
					}
				}
				raw = raw + ".png";
				byte tile = dis.readByte();
				imageData[s] = new ImageData(midlet.readResource(raw), tile);
			}

			// Raw image bytes are turned into sheets in a second pass, and each is released after
			// use.
			for (int s = 0; s <= sheetCount; s++) {
				sheets[s] = midlet.createSpriteSheet(imageData[s].data, imageData[s].tileCount);
				imageData[s] = null;
			}

			foregrounds = new Sprite[foregroundCount];
			platforms = new TiledSprite[platformCount];
			backgrounds = new Sprite[backgroundCount];
			movers = new Sprite[moverCount];
			pickups = new OffsetSprite[pickupCount];

			int fgIndex = 0;
			int bgIndex = 0;
			int platIndex = 0;
			int movIndex = 0;
			int pickIndex = 0;

			// Each object has a kind, a sheet index and a position, followed by fields that depend
			// on its kind. The fields must be read in this exact order to stay aligned with the
			// stream.
			for (int i = 0; i < objectCount; i++) {
				byte kind = dis.readByte();
				byte spriteIdx = dis.readByte();
				int x = dis.readShort() * 1000;
				int y = dis.readShort() * 1000;

				switch (kind) {
					case 0:
						byte bgRows = dis.readByte();
						byte bgColumns = dis.readByte();
						short bgPercent = dis.readShort();
						backgrounds[bgIndex++] = new PercentScroller(sheets[spriteIdx], x, y, bgColumns, bgRows, bgPercent);
						break;
					case 1:
						byte fgRows = dis.readByte();
						byte fgColumns = dis.readByte();
						short fgPercent = dis.readShort();
						foregrounds[fgIndex++] = new PercentScroller(sheets[spriteIdx], x, y, fgColumns, fgRows, fgPercent);
						break;
					case 3:
						int moveRange = dis.readShort() * 1000;
						int moveSpeed = dis.readByte() * 1000;
						byte copies = dis.readByte();
						byte hits = dis.readByte();
						movers[movIndex++] = new OscillatingSprite(sheets[spriteIdx], x, y, moveSpeed, moveRange, 200, copies, hits);
						break;
					case 4:
						int bounceHeight = dis.readShort() * 1000;
						int bounceSpeed = dis.readByte() * 1000;
						movers[movIndex++] = new Bouncer(sheets[spriteIdx], x, y, bounceSpeed, bounceHeight);
						break;
					case 2:
						byte platformRows = dis.readByte();
						byte platformColumns = dis.readByte();
						int platformSpeed = dis.readByte() * 1000;
						int swing = dis.readShort() * 1000;
						boolean vertical = dis.readByte() == 1;
						platforms[platIndex++] = new TiledSprite(sheets[spriteIdx], x, y, platformColumns, platformRows, platformSpeed, swing, 100, vertical);
						break;
					case 5:
						byte points = dis.readByte();
						byte lives = dis.readByte();
						pickups[pickIndex++] = new OffsetSprite(sheets[spriteIdx], x, y, points, lives);
						break;
				}
			}

			// The exit position comes last, after all objects.
			exitX = dis.readShort() * 1000;
			exitY = dis.readShort() * 1000;
			exitDoor.x = exitX;
			exitDoor.y = exitY;
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.gc();
		view.loading = false;
		view.repaint();
		view.serviceRepaints();
	}
}
