import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas that paints and handles keys for every state; the state codes are listed
 * above drawBackdrop.
 */
public class GameScreen extends FullCanvas
{
	NonsensMIDlet midlet;
	GameEngine game;
	// screen resolution
	public static int screenWidth, screenHeight; // found in constructor
	// states & state canvasses
	public int state;
	// Images
	public Image backdrop = null;
	public Image logoImage = null;
	public GlyphSheet menuFrames = null;
	// selected main menu item
	public int cursor = 0;
	// set while a level is loading
	public boolean loading;
	// hud for lives and points
	private ScoreDisplay lifeHud;
	// highscore handling
	public RecordStore highscores;
	private ByteArrayInputStream recordIn;
	private DataInputStream recordData;
	private ByteArrayOutputStream recordOut;
	private DataOutputStream recordWriter;
    
	public GameScreen(NonsensMIDlet parent)
	{
		screenWidth = getWidth();
		screenHeight = getHeight();
		// the original midlet
		midlet = parent;
		
		// Loaded in the constructor, so the "/data" index must already be loaded; points.png holds
		// 11 tiles.
		lifeHud = new ScoreDisplay(midlet.loadSpriteSheet("points.png",11), midlet.loadSpriteSheet("life.png",1));
		// try to open high score record store
		try
		{
			// Open or initialise record store for names and scores - 6 records.
			highscores = RecordStore.openRecordStore("highscore", true);
		} catch(Exception e) { }
	}
	
	public void setGame(GameEngine engine)
	{
		game = engine;
	}
	// States: 0 => level intro, 1 => game over, 2 => splash, 3 => title, 4 => main menu, 5 => game,
	// 6 => high scores, 7 => credits, 8 => distributor notice, 9 => help
    public void drawBackdrop(Graphics g)
    {
    	// Tiles the backdrop across the canvas; backdrop must be set when states 4, 6 or 7 paint.
    	for(int x=0; x<getWidth(); x+=backdrop.getWidth())
    	{
			for(int y=0; y<getHeight(); y+=backdrop.getHeight())
			{
				g.drawImage(backdrop, x, y, Graphics.LEFT|Graphics.TOP);
			}
    	}
    }

    public void paint(Graphics g)
    {
    	DirectGraphics dg = DirectUtils.getDirectGraphics(g);
    	g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        switch(state)
        {
        	case 0: case 1:
        		g.setColor(0x000000);
        		g.fillRect(0, 0, getWidth(), getHeight());
        		g.setColor(0xffffff);
        		if(backdrop != null) g.drawImage(backdrop, (getWidth()-backdrop.getWidth())/2, (getHeight()-backdrop.getHeight())/2, Graphics.LEFT|Graphics.TOP);
                if(state == 0)
                {
                	// The bonus level shows only a loading text, without world name or level
                	// number.
                	if(game.levelIndex == game.lastLevel)
                	{
                		g.drawString("Loading...", getWidth()/2, getHeight()/2, Graphics.HCENTER|Graphics.TOP);
                	} else {
                		// Seven levels per world: levelIndex 8 shows "Insane Castle", Level 2.
                		g.drawString(game.levelIndex < 7 ? "Wacky Woods" : "Insane Castle", getWidth()/2, getHeight()/3, Graphics.HCENTER|Graphics.TOP);
                		g.drawString("Level "+(game.levelIndex % 7 + 1), getWidth()/2, getHeight()/2, Graphics.HCENTER|Graphics.TOP);
                		if(loading)
                			g.drawString("Loading...", getWidth()/2, getHeight()-20, Graphics.HCENTER|Graphics.TOP);
                	}
                } else {
                	g.drawString("Game over!", getWidth()/2, getHeight()/2-5, Graphics.HCENTER|Graphics.TOP);
                	
                	// draw continue to the left
                	g.setColor(0xffff00);
                	g.drawString("continue", 4, getHeight()-4, Graphics.BOTTOM|Graphics.LEFT);
                }
        		break;
        	case 2:
        		g.setColor(0x000000);
        		// Falls through to case 3, so the splash image is centered on black.
        		g.fillRect(0, 0, getWidth(), getHeight());
        	case 3:
        		if(backdrop != null) g.drawImage(backdrop, (getWidth()-backdrop.getWidth())/2, (getHeight()-backdrop.getHeight())/2, Graphics.LEFT|Graphics.TOP);
        		break;
        	case 4:
        		drawBackdrop(g);
        		g.drawImage(logoImage, (getWidth()-logoImage.getWidth())/2, 0, Graphics.LEFT|Graphics.TOP); // always center
        	
	    		// List style menu
	    		for(int itm=0; itm<4; itm++)
	    		{
	    			// Frame 8 is the disabled resume item, used when there is neither a paused
	    			// level nor a saved game.
	    			if(itm == 1 && !game.levelComplete && !midlet.canResume) // resume game and no alternative
	    			{
	    				menuFrames.drawTile(dg, (getWidth()-menuFrames.tileWidth)/2, (itm*8+22), 8, 0);
	    			} else {
	    				// Frames 0 to 3 are the items and 4 to 7 their highlighted forms; rows are
	    				// 8 pixels apart from y 22.
	    				menuFrames.drawTile(dg, (getWidth()-menuFrames.tileWidth)/2, (itm*8+22), itm+(cursor==itm?4:0), 0);
	    			}
	    		}
	    		g.setColor(0xffffff);
	    		g.drawString("select", 3, getHeight()-3, Graphics.BOTTOM|Graphics.LEFT); 
        		break;
        	case 5: // game rendering
        		// Game logic runs inside paint, once per repaint, before anything is drawn.
        		game.update();
    			game.buildDrawList();
    			game.checkInteractions();
        		// blue background
        		g.setColor(0x1997D2);
        		g.fillRect(0, 0, getWidth(), getHeight());
        		// drawList ends at the first null entry, so one must follow the last sprite.
        		for(int i=0; game.drawList[i] != null; i++)
        		{
       				game.drawList[i].draw(dg, game.scrollX, game.scrollY);
        		}
        		
        		// now draw hud
        		g.setColor(0);
        		
        		// The bonus level shows neither lives nor score.
        		if(game.levelIndex != game.lastLevel)
        		{
        			lifeHud.drawScore(dg, game.player.lives); // ScoreDisplay-object
        			lifeHud.drawDigits(dg, game.player.points, getWidth()-5, 5);
        		}
        		// show the menu hint for two seconds after the level starts
        		if(game.levelStartTime + 2000 > System.currentTimeMillis())
        		{
	        		g.setColor(0xffffff);
	        		g.drawString("menu", getWidth()-3, getHeight()-3, Graphics.BOTTOM|Graphics.RIGHT);
        		}
        		break;
        	case 6: // High Scores
        	    drawBackdrop(g);
        	    g.setColor(0xffffff);
        	    try {
        	    	IntRecordComparator cmp = new IntRecordComparator();
        	    	// i counts down from 6, so the first enumerated record is drawn lowest (y 53)
        	    	// and the sixth at the top (y 3). Any error stops the remaining rows.
        	    	RecordEnumeration rE = highscores.enumerateRecords(null, cmp, false);
        	    	for(int i=6; i>0; i--)
	        	    {
	        	    	recordIn = new ByteArrayInputStream(rE.nextRecord());
	        			recordData = new DataInputStream(recordIn);
	        			int playerScore = recordData.readInt();
	        			String str = recordData.readUTF();
	        	    	g.drawString(str, 3, i*10-7, Graphics.TOP|Graphics.LEFT);
	        	    	g.drawString(new Integer(playerScore).toString(), getWidth()-3, i*10-7, Graphics.TOP|Graphics.RIGHT);
	        	    }
	        	    rE.destroy();
        	    } catch(Exception e) { }
        		break;
        	case 7: // Credits
        		drawBackdrop(g);
        		g.setColor(0xffffff);
        		g.drawString("Coded by", getWidth()/2, 0, Graphics.HCENTER|Graphics.TOP);
        		g.drawString("Designed by", getWidth()/2, 22, Graphics.HCENTER|Graphics.TOP);
        		g.drawString("www.pinewoodgames.example", getWidth()/2, 45, Graphics.HCENTER|Graphics.TOP);
        		g.drawString("© 2004 Pinewood Games",getWidth()/2, 55,Graphics.HCENTER|Graphics.TOP);
        		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        		g.drawString("Erik Holm", getWidth()/2, 10, Graphics.HCENTER|Graphics.TOP);
        		g.drawString("Niels Brandt", getWidth()/2, 32, Graphics.HCENTER|Graphics.TOP);
        		break;
        	case 8:
        		g.setColor(0x000000);
        		g.fillRect(0, 0, getWidth(), getHeight());
        		g.setColor(0xffffff);
        		g.drawString("This version of", getWidth()/2, 30, Graphics.HCENTER|Graphics.TOP);
        		g.drawString("Mr. Nonsense is", getWidth()/2, 45, Graphics.HCENTER|Graphics.TOP);
        		g.drawString("intended for", getWidth()/2, 60, Graphics.HCENTER|Graphics.TOP);
        		g.drawString("distributor", getWidth()/2, 75, Graphics.HCENTER|Graphics.TOP);
        		g.drawString("consideration only.", getWidth()/2, 90, Graphics.HCENTER|Graphics.TOP);
        		break;
        	case 9: // Help
        		g.drawImage(backdrop, 0, 0, Graphics.LEFT|Graphics.TOP);
        		break;
        }
    }

    public void keyPressed(int keyCode)
    {
        switch(state)
        {
        	case 0: // get out of level screen
        		backdrop = null;
        		logoImage = null;
        		menuFrames = null;
        		// Cancels the pending start so the timer does not start the game a second time.
        		midlet.cancelTask();
        		midlet.startGame();
        		break;
        	case 1: // get out of game over screen
        		backdrop = null;
        		midlet.checkHighscore();
        		break;
        	case 3: // get out of title screen
        		backdrop = null;
        		midlet.showMainMenu();
        		break;
        	case 4: // main menu
        		if ( getGameAction(keyCode) == UP )
            	{
            		cursor--;
            		// skip the resume item while it is disabled
            		if(!game.levelComplete && !midlet.canResume && cursor == 1) cursor--;
            		// Wraps from the top item to the last.
            		if(cursor < 0) cursor = 3;
            		repaint();
            	}
            	if ( getGameAction(keyCode) == DOWN )
            	{
            		cursor++;
            		// skip the resume item while it is disabled
            		if(!game.levelComplete && !midlet.canResume && cursor == 1) cursor++;
            		if(cursor > 3) cursor = 0;
					repaint();
            	}
            	// The left soft key activates the selected item.
            	if(keyCode == KEY_SOFTKEY1)
            	{
                	switch(cursor) // action depends on option
                	{
                		case 0: // show help page (before starting game)
                			clearImages();
                			midlet.showHelp();
                			break;
                		case 1:
                			// Same test as the greyed item, so selecting a disabled resume does
                			// nothing.
                			if(game.levelComplete || midlet.canResume)
                			{
                				clearImages();
                				midlet.resumeGame();
                			}
                			break;
                		case 2: // high scores
                			clearImages();
                			midlet.showHighscores();
                			break;
                		case 3:
                			midlet.showCredits();
                			break;
                	}
            	}
            	break;
        	case 5: // other keys are passed to GameEngine.pressKey(...) below
	        	// The right soft key leaves the level for the menu; levelComplete marks it so
	        	// resume continues it.
	        	if(keyCode == KEY_SOFTKEY2)
	        	{
	        		game.clearMoveFlags();
	        		game.levelComplete = true;
	        		cursor = 1;
	        		midlet.pauseGame();
	        	} else {
	        		// pressKey gets the raw key code, while keyReleased passes the game action.
	        		game.pressKey(keyCode);
	        	}
        		break;
        	case 6: // get out of hi scores screen
        		backdrop = null;
        		logoImage = null;
        		midlet.pauseGame();
    		break;
        	case 7:
        		// credits screen: exit when clicked
        		midlet.cancelTask();
        		midlet.exitGame();
        		break;
        	case 8:
        		// get out of the distributor notice screen
        		midlet.cancelTask();
        		midlet.showSplash();
        		break;
        	case 9:
        		// get out of help screen
        		clearImages();
        		midlet.quitToMenu();
        		break;
        }
    }
    public void keyReleased(int keyCode)
    {
        if(state == 5) // getGameAction(keyCode) passed to GameEngine.releaseKey(...) below
        {
        	// Only the game state reacts to key releases.
        	game.releaseKey(getGameAction(keyCode));
        }
    }
    
    // Custom routines
    public void clearImages()
    {
        backdrop = null;
        logoImage = null;
        menuFrames = null;
    }
    
    /**
     * Expects exactly records 1 to 6; a missing record or any error returns false.
     */
    public boolean recordScore(int score, String playerName, boolean continueChecking)
    {
    	// Compare "score" w. lowest record. Returns true if the new score is higher.
    	// If "continueChecking" is true, the score then replaces the lowest record.
		// keep track of minimum value and of index belonging to minimum value
		int tempScore, highScore = 100000000;
		int minIndex = 1;
		try
		{
			for(int recordNo=1; recordNo<=6; recordNo++)
			{
				recordIn = new ByteArrayInputStream(highscores.getRecord(recordNo));
				recordData = new DataInputStream(recordIn);
				tempScore = recordData.readInt();
				// Record 1 is always taken first, so the start value of highScore never decides.
				if(tempScore < highScore || recordNo == 1) // record min. value
				{
					highScore = tempScore;
					minIndex = recordNo;
				}
			}
			// Strictly higher: with the seeded scores 300 beats 240 and replaces record 1, while
			// exactly 240 does not enter.
			if(highScore < score)
			{
				// save record in minimum index
				if(continueChecking)
				{
					recordOut = new ByteArrayOutputStream();
					recordWriter = new DataOutputStream(recordOut);
					recordWriter.writeInt(score);
					recordWriter.writeUTF(playerName);
					highscores.setRecord(minIndex, recordOut.toByteArray(), 0, recordOut.size());
				}
				return(true);
			} else {
				return(false);
			}
		} catch(Exception e) { return(false); }
    }
}
