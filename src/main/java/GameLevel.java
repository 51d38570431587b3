/*
 * Runs one side-scrolling platform level: it parses a level resource into sprite arrays, steps the
 * player, platforms, enemies and camera each frame, and resolves landings, stomps, pickups, deaths
 * and level exits. A background thread, started on the first resume, only repaints the view about
 * every 30 ms. update, buildDrawList and checkCollisions are public per-frame steps that share
 * state through the visible array and the index ranges buildDrawList records, so checkCollisions
 * must follow a buildDrawList of the same frame. World coordinates are fixed-point: level-file
 * units times 1000, with the view spanning 1000 * scaleX by 1000 * scaleY. Input handlers set
 * held-key flags and jump timers, which update turns into velocity and movement.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so its own thread drives the repaint loop in run().
 */
public class GameLevel implements Runnable {
    private NonsensMIDlet midlet;
    private GameScreen view;

    /**
     * Set by requestStop. run() checks it only after a drawn frame, so the loop ends on the first
     * unpaused iteration after the request.
     */
    private boolean finished;
    /**
     * Guards thread.start(), which a Thread allows only once. resume clears it after the first
     * start.
     */
    private boolean firstStart = true;
    private boolean paused;

    /**
     * Moment killPlayer ran. buildDrawList ends the dying phase 1500 ms later.
     */
    private long deathTime;
    /**
     * Set while the DOWN action is held. It shifts the camera target 300 * scaleY lower, so more
     * of the level below the player shows.
     */
    private boolean upHeld;
    /**
     * Boundaries into visible, rewritten by each buildDrawList. interactiveStart to interactiveEnd
     * holds the on-screen visible enemies, and itemStart to itemEnd the on-screen visible pickups;
     * these are the two ranges checkCollisions scans.
     */
    private int decorEnd;
    private int enemyEnd;
    private int interactiveStart;
    private int interactiveEnd;
    private int itemStart;
    private int itemEnd;
    private long lastFrameTime;
    /**
     * Milliseconds since the previous update. Every speed below is per millisecond, so motion
     * scales with it.
     */
    private int frameDelta;
    /**
     * Milliseconds the constructor's 30000-step loop took. A value of 100 or more turns off the
     * frame padding in run().
     */
    private int frameCost;
    private boolean arrowShown;

    Thread thread;

    private final int stateIdle = 0;
    private final int stateRun = 1;
    private final int stateJump = 2;
    private final int stateFall = 3;
    private final int stateLand = 4;
    private final int stateDead = 5;

    public boolean invulnerable;
    /**
     * Holds one of the phase constants below. phaseFinish walks the player off the right edge, and
     * phaseDying hides the player until the respawn delay ends.
     */
    private int phase;
    private final int phaseNormal = 0;
    private final int phaseFinish = 1;
    private final int phaseDying = 2;
    private final int phaseRespawn = 3;

    /**
     * False while dying, finishing or on the last level. It disables key input, walk acceleration,
     * collisions and the horizontal player clamp.
     */
    private boolean playing = true;

    /**
     * Index of the last level. resume and update treat it as an ending stage the player only walks
     * through, and loadLevel loads the congrats image for it.
     */
    public final int LAST_LEVEL = 13;

    public int level;
    public int spawnX;
    public int spawnY;
    public int goalX;
    public int goalY;
    /**
     * Start-of-play time. loadLevel stores 1 for level 0 as a marker that resume replaces with the
     * current time, and buildDrawList shows the arrow hint 800 ms after it.
     */
    public long startTime;

    private short blockCount;
    private short bgCount;
    private short movingCount;
    private short enemyCount;
    private short itemCount;
    private int totalCount;
    /**
     * Level extent in world units. The camera's right and bottom edges are kept inside levelWidth
     * and levelHeight, and its left edge at or right of minX; a player dropping below levelHeight
     * dies.
     */
    private int levelHeight;
    private int spare;
    private int minX;
    private int levelWidth;
    /**
     * Where the camera eases toward each update; cameraX and cameraY are the view's top-left
     * corner.
     */
    public int targetX;
    public int targetY;
    public int cameraX;
    public int cameraY;
    public boolean finishing;
    public int savedScore;

    /**
     * Right and bottom edges of the view, refreshed whenever the camera moves. isOnScreen tests
     * against them.
     */
    private int viewRight;
    private int viewBottom;

    private Sprite[] enemies;
    private Sprite[] decorations;
    private TiledSprite[] movers;
    private Sprite[] foreground;
    private Sprite[] pickups;
    /**
     * Draw list rebuilt by buildDrawList and ended by the first null. With 50 slots, at most 49
     * sprites fit; one more throws ArrayIndexOutOfBoundsException.
     */
    public Sprite[] visible;
    public TimedAnimation deathFx;
    public TimedAnimation hitFx;
    public TimedAnimation arrowHint;
    public Image congratsImage;

    public MovingSprite player;
    public Sprite goal;

    /**
     * Player's bottom edge before this frame's advance. Landing tests compare it with a surface
     * top to require that the player was above that surface, so a platform is never landed on from
     * below or the side.
     */
    int playerBottom;

    /**
     * True after a diagonal jump (keys 49 or 51). Landing on a mover clears it and stops the
     * jump's sideways velocity. The next key press clears it too, zeroing velocity unless that key
     * is LEFT or RIGHT.
     */
    boolean armed = false;
    boolean leftHeld = false;
    boolean rightHeld = false;

    public GameLevel(NonsensMIDlet midlet, GameScreen view) {
        this.midlet = midlet;
        this.view = view;
        view.setLevel(this);
        finished = false;

        visible = new Sprite[50];

        // Rough speed probe: slow devices skip the frame throttling in run()
        long now = System.currentTimeMillis();
        int dummy = 0;
        for (int i = 0; i < 30000; i++) dummy++;
        // frameCost is the loop's wall time in ms. For example, a loop taking 120 ms sets it to
        // 120, and run() then repaints back to back.
        if (dummy > 0) frameCost = (int)(System.currentTimeMillis() - now);

        // Created here but started only by the first resume.
        thread = new Thread(this);
    }

    public void requestStop() {
        finished = true;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        // Replaces the 1 marker from loadLevel, so the arrow hint's 800 ms delay counts from when
        // play actually starts.
        if (startTime == 1) startTime = System.currentTimeMillis();
        if (firstStart) {
            thread.start();
            firstStart = false;
        }
        paused = false;
        // Resetting lastFrameTime keeps the first frameDelta after a pause from including the
        // paused time, which would otherwise jump every sprite forward.
        lastFrameTime = System.currentTimeMillis();
        // On the last level, play stays disabled and phaseFinish makes updateCameraInput walk the
        // player right until update ends the game.
        if (level == LAST_LEVEL) {
            playing = false;
            phase = phaseFinish;
            midlet.soundPlayer.playSound(6);
        } else {
            playing = true;
        }
    }

    /**
     * Only repaints. elapsed is measured from the end of the previous sleep, so if 12 ms have
     * passed it sleeps 18 ms, giving roughly 33 frames a second. While paused it polls every 100
     * ms.
     */
    public void run() {
        long loopStart = System.currentTimeMillis();
        
        for (;;) {
            if (paused) {
                try { Thread.sleep(100); } catch (InterruptedException e) {}
                continue;
            } else {
                view.repaint();
                
                int elapsed = (int)(System.currentTimeMillis() - loopStart);
                if (elapsed < 30 && frameCost < 100) {
                    try { Thread.sleep(30 - elapsed); } catch (InterruptedException e) {}
                }
                loopStart = System.currentTimeMillis();
            }
            if (finished) break;
        }
    }

    /**
     * Sets midlet.resumed, then reloads the level with lives reset to 3 and score to 0.
     */
    public void retryLevel(int index) {
        midlet.resumed = true;
        player.lives = 3;
        player.score = 0;
        loadLevel(index);
    }

    /**
     * Unlike loadLevel, this neither releases the old arrays nor calls saveResume. Level files are
     * named one-based, so level 0 reads resource "1".
     */
    public void enterLevel(int level, int lives, int score) {
        this.level = level;
        midlet.startGame();
        loadLevelFile("" + (this.level + 1));
        
        player.lives = lives;
        player.score = score;
        savedScore = score;
        resetCamera();
    }

    /**
     * Drops every per-level array so the previous level's sprites can be collected before the next
     * file loads. visible is replaced because it still references them.
     */
    public void releaseBuffers() {
        visible = new Sprite[50];
        foreground = null;
        movers = null;
        decorations = null;
        enemies = null;
        pickups = null;
        System.gc();
    }

    public void loadLevel(int index) {
        releaseBuffers();
        level = index;
        // savedScore and saveResume are taken before loading, capturing the score the player
        // brought into this level.
        savedScore = player.score;
        midlet.saveResume();
        midlet.startGame();
        loadLevelFile("" + (level + 1));
        resetCamera();

        if (level == 0) {
            arrowShown = false;
            startTime = 1;
            // The arrow hint exists only on the first level, placed at fixed offsets from the
            // starting camera.
            arrowHint = new TimedAnimation(new SpriteSheet(midlet.loadImage("extra", "arrow.png"), 2), 0, 0, 300);
            arrowHint.posX = (cameraX + view.scaleX) - 33000;
            arrowHint.posY = (cameraY + view.scaleY) - 88000;
        } else arrowHint = null;
        if (level == LAST_LEVEL) {
            congratsImage = midlet.loadImage("extra", "congrats.png");
        } else congratsImage = null;
    }

    public void update() {
        long now = System.currentTimeMillis();
        frameDelta = (int)(now - lastFrameTime);
        lastFrameTime = now;
        // Captured before any movement this frame; see the playerBottom field.
        playerBottom = player.posY + player.sizeY;
        updateCameraInput();
        player.advance(frameDelta);
        
        int i;
        // Landing is tested only while jumpTimer is not negative, so no landing is found right
        // after a jump or stomp sets it negative.
        if (player.jumpTimer >= 0) {
            player.grounded = false;

            // livesCounter holds the mover the player last stood on. It is retested first so a
            // moving platform keeps carrying the player; only if that fails is it unpaused and
            // every mover checked.
            if (player.livesCounter != null) {
                landOnMover(player.livesCounter);
            }
            if (!player.grounded) {
                if (player.livesCounter != null) {
                    player.livesCounter.paused = false;
                    player.livesCounter = null;
                }
                for (i = 0; i < movers.length; i++) {
                    landOnMover(movers[i]);
                }
            }
        }
        
        // A mover whose paused flag is set carries the player. Its advance returns how far it
        // moved, which is applied to the player vertically when relative and horizontally
        // otherwise. playerBottom shifts too, so later tests see the carried position.
        for (i = 0; i < movers.length; i++) {
            if (movers[i].paused) {
                int delta = movers[i].advance(frameDelta);

                if (movers[i].relative) {
                    player.posY += delta;
                    playerBottom += delta;
                } else {
                    player.posX += delta;
                }
            } else {
                movers[i].advance(frameDelta);
            }
        }
        
        // Facing 0 puts the player's centre 800/1000 of the view across, leaving room ahead on the
        // left; facing 1 puts it at 200/1000. Vertically the centre sits mid-view.
        if (player.facing == 0) {
            targetX = player.posX - 800 * view.scaleX + player.sizeX / 2;
        } else {
            targetX = player.posX - 200 * view.scaleX + player.sizeX / 2;
        }
        targetY = player.posY - 500 * view.scaleY + player.sizeY / 2;
        if (upHeld) {
            targetY += 300 * view.scaleY;
        }

        // The right and bottom clamps keep the view inside the level. The minX clamp is applied
        // last, so it wins on a level narrower than the view.
        if (targetY > levelHeight - 1000 * view.scaleY) {
            targetY = levelHeight - 1000 * view.scaleY;
        }
        if (targetX > levelWidth - 1000 * view.scaleX) {
            targetX = levelWidth - 1000 * view.scaleX;
        }

        if (targetX < minX) targetX = minX;
        // Horizontal easing runs at 150 units per ms and snaps onto the target; a 30 ms frame
        // moves 4500 units.
        if (cameraX > targetX) {
            cameraX -= 150 * frameDelta;
            if (cameraX < targetX) cameraX = targetX;
        } else if (cameraX < targetX) {
            cameraX += 150 * frameDelta;
            if (cameraX > targetX) cameraX = targetX;
        }
        // Vertical speed depends on jumpTimer. Moving up over 30 ms: jumpTimer -120000 gives 30 *
        // (-24 - 10) = -1020, and jumpTimer 0 gives 30 * (-10 - 70) = -2400. Moving down:
        // jumpTimer 0 gives 4500, and 20000 gives 600. Integer division truncates toward zero.
        int airTime = player.jumpTimer;
        if (cameraY > targetY) {
            cameraY += frameDelta * (airTime / 5000 - 10);
            if (airTime == 0) cameraY -= 70 * frameDelta;
            if (cameraY < targetY) cameraY = targetY;
        } else if (cameraY < targetY) {
            cameraY += frameDelta * (airTime / 1000);
            if (airTime == 0) cameraY += 150 * frameDelta;
            if (cameraY > targetY) cameraY = targetY;
        }

        // Refreshed after the camera moves, so isOnScreen uses this frame's view.
        viewRight = cameraX + 1000 * view.scaleX;
        viewBottom = cameraY + 1000 * view.scaleY;
        
        // The horizontal clamp applies only while playing, so the finish walk can carry the player
        // past levelWidth.
        if (playing) {
            if (player.posX < minX) player.posX = minX;
            if (player.posX + player.sizeX > levelWidth) player.posX = levelWidth - player.sizeX;
        }
        // Dropping below the level's bottom costs one life. phaseDying stops this from firing
        // again on each following frame.
        if (player.posY + player.sizeY > levelHeight && phase != phaseDying && !invulnerable) {
            player.loseLife();
            killPlayer();
        }

        // The exit triggers once the player is 10000 units past the right edge. The level before
        // the last clears midlet.resumed; the last level ends the game, and any other level loads
        // the next one.
        if (phase == phaseFinish && player.posX > levelWidth + 10000) {
            phase = phaseNormal;
            if (level == LAST_LEVEL - 1) midlet.resumed = false;
            if (level == LAST_LEVEL) {
                midlet.resumed = false;
                finishing = false;
                midlet.onGameOver();
                clearHeldKeys();
            } else {
                loadLevel(level + 1);
            }
        }

        for (i = 0; i < enemies.length; i++) {
            enemies[i].advance(frameDelta);
        }
        // Parallax layers take their position from the camera each frame. These arrays hold only
        // ProportionalSprite instances, as loadLevelFile builds them.
        for (i = 0; i < decorations.length; i++) {
            ((ProportionalSprite)decorations[i]).setPercentPosition(cameraX, cameraY);
        }
        for (i = 0; i < foreground.length; i++) {
            ((ProportionalSprite)foreground[i]).setPercentPosition(cameraX, cameraY);
        }
    }

    /**
     * Fills visible back to front: decorations, movers, visible enemies, goal, visible pickups,
     * arrow hint, death and hit effects, player, then foreground. Everything except the arrow,
     * effects and player is culled with isOnScreen.
     */
    public void buildDrawList() {
        int write = 0;
        
        for (int i = 0; i < decorations.length; i++) {
            if (isOnScreen(decorations[i])) {
                visible[write] = decorations[i];
                write++;
            }
        }

        decorEnd = write;

        for (int i = 0; i < movers.length; i++) {
            if (isOnScreen(movers[i])) {
                visible[write] = movers[i];
                write++;
            }
        }

        enemyEnd = write;
        interactiveStart = write;

        for (int i = 0; i < enemies.length; i++) {
            if (isOnScreen(enemies[i])) {
                if (enemies[i].visible) {
                    visible[write] = enemies[i];
                    write++;
                }
            }
        }

        interactiveEnd = write;

        if (isOnScreen(goal)) {
            visible[write] = goal;
            write++;
        }

        itemStart = write;

        for (int i = 0; i < pickups.length; i++) {
            if (isOnScreen(pickups[i])) {
                if (pickups[i].visible) {
                    visible[write] = pickups[i];
                    write++;
                }
            }
        }

        itemEnd = write;

        if (arrowHint != null) {
            // Starts the arrow animation once, 800 ms after startTime; arrowShown blocks a
            // restart.
            if (startTime + 800L < System.currentTimeMillis() && !arrowShown) {
                arrowHint.start(4);
                arrowShown = true;
            }
            visible[write] = arrowHint;
            write++;
        }

        visible[write] = deathFx;
        write++;
        visible[write] = hitFx;
        write++;

        // The respawn timer runs here. While dying, the player is left out of the list, and 1500
        // ms after killPlayer, checkLifeOrRestart either respawns the player or ends the run.
        if (phase == phaseDying) {
            if (System.currentTimeMillis() - deathTime > 1500) {
                phase = phaseNormal;
                checkLifeOrRestart();
            }
        } else {
            visible[write] = player;
            write++;
        }

        for (int i = 0; i < foreground.length; i++) {
            if (isOnScreen(foreground[i])) {
                visible[write] = foreground[i];
                write++;
            }
        }

        // Marks the end of this frame's list; slots after it keep stale entries from earlier
        // frames.
        visible[write] = null;
    }

    /**
     * Inclusive overlap with the view rectangle, so a sprite touching an edge counts as on screen.
     */
    public boolean isOnScreen(Sprite sprite) {
        return sprite.posX + sprite.sizeX >= cameraX && sprite.posX <= viewRight &&
                sprite.posY + sprite.sizeY >= cameraY && sprite.posY <= viewBottom;
    }

    /**
     * Each LoopingSprite becomes visible again, and its stomp counter startIndex is refilled from
     * frame2. Other enemies and collected pickups are left as they are.
     */
    public void resetEnemies() {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] instanceof LoopingSprite) {
                enemies[i].visible = true;
                ((LoopingSprite)enemies[i]).startIndex = ((LoopingSprite)enemies[i]).frame2;
            }
        }
    }
    
    /**
     * Relies on the ranges from the latest buildDrawList, so only on-screen sprites are tested.
     */
    public void checkCollisions() {
        int i;
        if (playing) {
            for (i = interactiveStart; i < interactiveEnd; i++) {
                if (visible[i] instanceof LoopingSprite) {
                    // landOn runs first and always snaps the player on top and bounces, even when
                    // the counter is already 0. A stomp scores 5 and decrements the counter; for
                    // example, startIndex 2 needs two stomps, and the second hides the enemy with
                    // deathFx centred on it. Contact that is not a scoring stomp costs a life
                    // unless invulnerable.
                    if (landOn(visible[i])&& ((LoopingSprite)visible[i]).startIndex > 0) {
                        player.score += 5;
                        ((LoopingSprite)visible[i]).startIndex--;
                        if (((LoopingSprite)visible[i]).startIndex <= 0) {
                            midlet.soundPlayer.playSound(4);
                            visible[i].visible = false;
                            deathFx.start(1);
                            deathFx.posX = (visible[i].posX + (visible[i].sizeX / 2)) - deathFx.sizeX / 2;
                            deathFx.posY = (visible[i].posY + (visible[i].sizeY / 2)) - deathFx.sizeY / 2;
                        } else {
                            midlet.soundPlayer.playSound(3);
                            hitFx.start(1);
                            hitFx.posX = (player.posX + (player.sizeX / 2)) - hitFx.sizeX / 2;
                            hitFx.posY = (player.posY + player.sizeY) - hitFx.sizeY / 2;
                        }
                    } else if (overlapsPlayer(visible[i])) {
                        midlet.soundPlayer.playSound(1);
                        if (!invulnerable) {
                            player.loseLife();
                            killPlayer();
                        }
                    }
                } else if (overlapsPlayer(visible[i])) {
                    // Other enemy types hurt on any contact, including from above.
                    midlet.soundPlayer.playSound(1);
                    if (!invulnerable) {
                        player.loseLife();
                        killPlayer();
                    }
                }
            }

            // A touched pickup is hidden but stays in visible this frame; buildDrawList skips it
            // afterwards, so each is collected once. sortKey is added as score and pickupValue as
            // lives, and the sounds follow those values.
            for (i = itemStart; i < itemEnd; i++) {
                if (overlapsPlayer(visible[i])) {
                    visible[i].visible = false;
                    player.addScore(((StaticSprite)visible[i]).sortKey);
                    player.lives += ((StaticSprite)visible[i]).pickupValue;
                    if (((StaticSprite)visible[i]).sortKey == 5) {
                        midlet.soundPlayer.playSound(2);
                    }
                    if (((StaticSprite)visible[i]).sortKey >= 20) {
                        midlet.soundPlayer.playSound(0);
                    }
                    if (((StaticSprite)visible[i]).pickupValue == 1) {
                        midlet.soundPlayer.playSound(5);
                    }
                }
            }

            if (overlapsPlayer(goal)) {
                phase = phaseFinish;
                playing = false;
            }
        }
    }

    public void checkLifeOrRestart() {
        // Only lives below zero end the run, so 0 lives still respawns. Otherwise enemies, player
        // position and camera reset, while collected pickups stay gone.
        if (player.lives < 0) {
            midlet.resumed = false;
            finishing = false;
            midlet.showLevelSelect();
            clearHeldKeys();
        } else {
            resetEnemies();
            resetCamera();
            midlet.startGame();
        }
    }

    public void killPlayer() {
        playing = false;
        deathFx.start(1);
        phase = phaseDying;
        deathTime = System.currentTimeMillis();
        player.velocity = 0;
        player.jumpTimer = 0;
        // deathFx sits at a fixed offset from the player, who is absent from the draw list until
        // buildDrawList's 1500 ms timer ends.
        deathFx.posX = player.posX - 10000;
        deathFx.posY = player.posY + 14000;
    }

    /**
     * Unlike update's easing, the camera jumps straight to the facing-right framing around the
     * spawn, using the same clamps. viewRight and viewBottom are refreshed so culling is correct
     * before the next update.
     */
    public void resetCamera() {
        clearHeldKeys();
        player.posX = spawnX;
        player.posY = spawnY;
        player.facing = 1;
        cameraX = player.posX - 200 * view.scaleX + player.sizeX / 2;
        cameraY = player.posY - 500 * view.scaleY + player.sizeY / 2;

        if (cameraY > levelHeight - 1000 * view.scaleY) {
            cameraY = levelHeight - 1000 * view.scaleY;
        }
        if (cameraX > levelWidth - 1000 * view.scaleX) {
            cameraX = levelWidth - 1000 * view.scaleX;
        }
        if (cameraX < minX) cameraX = minX;

        viewRight = cameraX + (1000 * view.scaleX);
        viewBottom = cameraY + (1000 * view.scaleY);
        
        player.velocity = 0;
        player.jumpTimer = 0;
    }

    /**
     * Inclusive on every edge, so merely touching counts as overlap.
     */
    public boolean overlapsPlayer(Sprite s) {
        return s.posX + s.sizeX >= player.posX && s.posX <= player.posX + player.sizeX &&
                s.posY + s.sizeY >= player.posY && s.posY <= player.posY + player.sizeY;
    }

    /**
     * Three tests must pass: the player's bottom has reached the mover's top, the two overlap
     * horizontally (touching edges don't count), and playerBottom was not below the top. For a
     * relative mover with negative delta the limit is posY - delta; top 50000 with delta -2000
     * allows 52000, so a platform that just rose into the player's feet still catches them.
     */
    public void landOnMover(TiledSprite mover) {

        if (player.posY + player.sizeY >= mover.posY && player.posX + player.sizeX > mover.posX &&
                player.posX < mover.posX + mover.sizeX &&
                playerBottom <= mover.posY - (mover.delta < 0 && mover.relative ? mover.delta : 0)) {

            // Landing snaps the player onto the top, stops the fall and flags the mover so update
            // carries the player with it.
            player.grounded = true;
            mover.paused = true;
            player.livesCounter = mover;
            player.posY = mover.posY - player.sizeY;
            player.jumpTimer = 0;

            if (armed) {
                armed = false;
                player.velocity = 0;
            }
        }
    }

    /**
     * Same top test as landOnMover without the moving-platform allowance. A hit also bounces the
     * player with jumpTimer -70000, a smaller value than the -120000 of a jump.
     */
    public boolean landOn(Sprite s) {
        if (player.posY + player.sizeY >= s.posY &&
                player.posX + player.sizeX > s.posX &&
                player.posX < s.posX + s.sizeX &&
                playerBottom <= s.posY) {

            player.posY = s.posY - player.sizeY;
            player.jumpTimer = -70000;
            return true;
        }
        return false;
    }

    /**
     * Releasing LEFT or RIGHT stops horizontal motion at once, even if the other direction is
     * still held. UP has no release action.
     */
    public void releaseKey(int action) {
        switch (action) {

            case Canvas.LEFT:
                leftHeld = false;
                player.velocity = 0;
                break;

            case Canvas.RIGHT:
                rightHeld = false;
                player.velocity = 0;
                break;

            case Canvas.DOWN:
                upHeld = false;
                break;
        }
    }

    /**
     * Takes game actions such as Canvas.UP, plus raw key codes 49 and 51, which are
     * Canvas.KEY_NUM1 and KEY_NUM3, for diagonal jumps.
     */
    public void pressKey(int keyCode) {
        if (playing) {
            if (armed) {
                armed = false;
                if (keyCode != Canvas.LEFT && keyCode != Canvas.RIGHT) {
                    player.velocity = 0;
                }
            }

            switch (keyCode) {

                case Canvas.DOWN:
                    upHeld = true;
                    break;

                // Jumps only from the ground, and releases the mover being ridden so update stops
                // carrying the player.
                case Canvas.UP:
                    if (player.grounded) {
                        player.jumpTimer = -120000;
                        if (player.livesCounter != null) {
                            player.livesCounter.paused = false;
                            player.livesCounter = null;
                        }
                        player.grounded = false;
                    }
                    break;

                // Diagonal jump left: a normal jump plus full walking speed -55000, with armed set
                // so landing or the next key stops the drift.
                case 49:
                    if (player.grounded) {
                        player.jumpTimer = -120000;
                        player.facing = 0;
                        player.grounded = false;

                        if (player.livesCounter != null) {
                            player.livesCounter.paused = false;
                            player.livesCounter = null;
                        }
                        armed = true;
                        player.velocity = -55000;
                    }
                    break;

                case 51:
                    if (player.grounded) {
                        player.jumpTimer = -120000;
                        player.facing = 1;
                        player.grounded = false;

                        if (player.livesCounter != null) {
                            player.livesCounter.paused = false;
                            player.livesCounter = null;
                        }
                        armed = true;
                        player.velocity = 55000;
                    }
                    break;

                case Canvas.LEFT:
                    // Only sets the held flag and facing; updateCameraInput adds the acceleration
                    // on each update.
                    leftHeld = true;
                    if (invulnerable) player.velocity = -200000;
                    player.facing = 0;
                    break;

                case Canvas.RIGHT:
                    rightHeld = true;
                    if (invulnerable) player.velocity = 200000;
                    player.facing = 1;
                    break;
            }
        }
    }

    public void clearHeldKeys() {
        rightHeld = false;
        leftHeld = false;
    }

    /**
     * Applies walking acceleration of 150 per ms while a direction is held, capped at 55000. From
     * rest, 30 ms frames add 4500 each, so the 13th frame reaches full speed. Holding both
     * directions adds and subtracts the same amount.
     */
    public void updateCameraInput() {
        if (phase == phaseFinish) {
            // The finish walk overrides velocity on every update, even though input is disabled.
            player.velocity = 55000;
        }
        if (!playing) {
        } else {
            int walkAccel;
            if (rightHeld) {
                walkAccel = 150 * frameDelta;
                player.velocity += walkAccel;
                if (player.velocity > 55000) {
                    player.velocity = 55000;
                }
            }

            if (leftHeld) {
                walkAccel = 150 * frameDelta;
                player.velocity -= walkAccel;
                if (player.velocity < -55000) {
                    player.velocity = -55000;
                }
            }
        }
    }

    private void loadLevelFile(String name) {
        // serviceRepaints forces the loading screen to draw before the blocking parse starts.
        view.loading = true;
        view.repaint();
        view.serviceRepaints();

        try {
            String[] levelResources = new String[1];
            levelResources[0] = name;
            ByteArrayInputStream byteStream = new ByteArrayInputStream(
                    midlet.readResources("lev", levelResources, false, 9 + 3)[0].data);
            DataInputStream stream = new DataInputStream(byteStream);
            
            // Header: five signed byte counts for foreground blocks, backgrounds, movers, enemies
            // and pickups, then height, width and spawn as shorts in level units, each times 1000;
            // a stored width of 320 becomes 320000.
            blockCount = ((short)stream.readByte());
            bgCount = ((short)stream.readByte());
            movingCount = ((short)stream.readByte());
            enemyCount = ((short)stream.readByte());
            itemCount = ((short)stream.readByte());
            totalCount = blockCount + bgCount + movingCount + enemyCount + itemCount;
            levelHeight = ((int)stream.readShort()) * 1000;
            spare = 0;
            minX = 0;
            levelWidth = ((int)stream.readShort()) * 1000;
            spawnX = ((int)stream.readShort()) * 1000;
            spawnY = ((int)stream.readShort()) * 1000;
            // Holds the last sheet index, so count + 1 names follow.
            byte spritesheetCount = stream.readByte();
            SpriteSheet[] spritesheets = new SpriteSheet[spritesheetCount + 1];
            String[] sheetBytes = new String[spritesheetCount + 1];
            
            // Each name is a fixed 8-byte field with all spaces removed, which strips padding; a
            // space inside a name would be dropped too.
            for (int i = 0; i <= spritesheetCount; i++) {
                sheetBytes[i] = "";
                for (int j = 0; j < 8; j++) {
                    char ch = (char)stream.readByte();
                    if (ch != ' ')
                        sheetBytes[i] += ch;
                }
            }

            ResourceEntry[] files = this.midlet.readResources("data", sheetBytes, true, 8);

            for (int i = 0; i <= spritesheetCount; i++) {
                spritesheets[i] = SpriteSheet.fromBytes(files[i].data, files[i].extra);
                // Each file reference is cleared after decoding so its bytes can be collected.
                files[i] = null;
            }
            files = null;
            
            // Arrays are sized from the header, so the records must match each count exactly. One
            // extra throws ArrayIndexOutOfBoundsException; one fewer leaves a null slot that a
            // later loop would dereference.
            foreground = new Sprite[blockCount];
            movers = new TiledSprite[movingCount];
            decorations = new Sprite[bgCount];
            enemies = new Sprite[enemyCount];
            pickups = new StaticSprite[itemCount];
            int fgIndex = 0;
            int bgIndex = 0;
            int moverIndex = 0;
            int enemyIndex = 0;
            int pickupIndex = 0;
            
            // Every record starts with type, sheet index and position; the remaining fields depend
            // on the type.
            for (int i = 0; i < totalCount; i++) {
                byte type = stream.readByte();
                byte spriteRef = stream.readByte();
                int posX = ((int)stream.readShort()) * 1000;
                int posY = ((int)stream.readShort()) * 1000;

                switch (type) {

                    case 0:
                        // The file stores the y factor before x, while the constructor takes x
                        // first.
                        byte yScroll = stream.readByte();
                        byte xScroll = stream.readByte();
                        short sortKey = stream.readShort();
                        decorations[bgIndex] = new ProportionalSprite(spritesheets[spriteRef],
                                posX, posY, xScroll, yScroll, sortKey);
                        bgIndex++;

                        break;
                        
                    case 1:
                        yScroll = stream.readByte();
                        xScroll = stream.readByte();
                        sortKey = stream.readShort();
                        foreground[fgIndex] = new ProportionalSprite(spritesheets[spriteRef],
                                posX, posY, xScroll,yScroll,  sortKey);
                        fgIndex++;
                        
                        break;
                        
                    case 2:
                        yScroll = stream.readByte();
                        xScroll = stream.readByte();
                        // Mover fields: scroll factors, an offset and starting delta scaled by
                        // 1000, and a direction flag where 1 means true.
                        int xOffset = ((int)stream.readByte()) * 1000;
                        int initialDelta = ((int)stream.readShort()) * 1000;
                        boolean directionUp = stream.readByte() == 1;
                        movers[moverIndex] = new TiledSprite(spritesheets[spriteRef],
                                posX, posY, xScroll, yScroll, xOffset, initialDelta, 100, directionUp);
                        moverIndex++;

                        break;
                        
                    case 3:
                        int speed = ((int)stream.readShort()) * 1000;
                        int delay = ((int)stream.readByte()) * 1000;
                        xScroll = stream.readByte();
                        byte hp = stream.readByte();
                        // A moving enemy's sheet has its frameCount halved once. The sheet's
                        // visible flag records this, so several enemies sharing one sheet don't
                        // halve it again.
                        if (speed != 0) {
                            if (!spritesheets[spriteRef].visible) {
                                spritesheets[spriteRef].frameCount /= 2;
                                spritesheets[spriteRef].visible = true;
                            }
                        }
                        enemies[enemyIndex] = new LoopingSprite(spritesheets[spriteRef], posX, posY,
                                delay, speed, 200, xScroll, hp);
                        enemyIndex++;
                        
                        break;
                        
                    case 4:
                        speed = ((int)stream.readShort()) * 1000;
                        delay = ((int)stream.readByte()) * 1000;
                        enemies[enemyIndex] = new Swinger(spritesheets[spriteRef], posX, posY, delay, speed);
                        enemyIndex++;
                        
                        break;
                        
                    case 5:
                        byte points = stream.readByte();
                        byte value = stream.readByte();
                        pickups[pickupIndex] = new StaticSprite(spritesheets[spriteRef], posX, posY, points, value);
                        pickupIndex++;
                }
            }
            
            // Trailing goal position; goal must already exist, since it is moved here rather than
            // created.
            goalX = ((int)stream.readShort()) * 1000;
            goalY = ((int)stream.readShort()) * 1000;
            goal.posX = goalX;
            goal.posY = goalY;
            stream.close();
            
        } catch (IOException e) {
            // On a read error the trace is printed and loading still completes, leaving whatever
            // was parsed before the error.
            e.printStackTrace();
        }

        System.gc();
        view.loading = false;
        view.repaint();
        view.serviceRepaints();
    }
}
