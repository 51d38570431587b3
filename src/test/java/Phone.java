import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDletStateChangeException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * NonsensMIDlet started in MicroEmulator's headless host with the real resource archives, driven
 * through the phone's keys on the display's event thread.
 */
class Phone
{
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2;
	static final int KEY_3 = 51, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54;

	private static Phone last;

	final NonsensMIDlet midlet;
	final GameScreen screen;
	final GameEngine game;

	private Phone(NonsensMIDlet midlet)
	{
		this.midlet = midlet;
		waitFor(() -> display().getCurrent() instanceof GameScreen);
		screen = (GameScreen)display().getCurrent();
		game = screen.game;
	}

	/** Starts the MIDlet; rms is "memory" for a new phone, "file" for stores kept across starts. */
	static Phone start(String rms) throws MIDletStateChangeException
	{
		// The MIDlet before is ended first, so what it saves goes to its own phone's stores.
		if(last != null && MIDletBridge.getMIDletContext(last.midlet) != null)
		{
			MIDletBridge.getMIDletAccess(last.midlet).destroyApp(true);
		}
		Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "NonsensMIDlet"});
		last = new Phone((NonsensMIDlet)MIDletBridge.getCurrentMIDlet());
		return last;
	}

	/** A new phone at the title screen. */
	static Phone atTitle() throws MIDletStateChangeException
	{
		return atTitle("memory");
	}

	static Phone atTitle(String rms) throws MIDletStateChangeException
	{
		Phone phone = start(rms);
		phone.waitFor(() -> phone.screen.state == 3);
		return phone;
	}

	/** A new phone in play on level 1, reached through the menu, the help screen and the intro. */
	static Phone inPlay() throws MIDletStateChangeException
	{
		return inPlay("memory");
	}

	static Phone inPlay(String rms) throws MIDletStateChangeException
	{
		Phone phone = atTitle(rms);
		phone.press(KEY_5);
		phone.press(SOFT_LEFT);
		phone.press(KEY_5);
		phone.waitFor(() -> phone.screen.state == 5);
		return phone;
	}

	Display display()
	{
		return Display.getDisplay(midlet);
	}

	private DisplayAccess keys()
	{
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	void press(int key)
	{
		keys().keyPressed(key);
		keys().keyReleased(key);
		onEventThread(() -> {});
	}

	void hold(int key)
	{
		keys().keyPressed(key);
	}

	void release(int key)
	{
		keys().keyReleased(key);
		onEventThread(() -> {});
	}

	/** Runs r on the event thread, between two frames of the game, and waits for it while the MIDlet runs. */
	void onEventThread(Runnable r)
	{
		Throwable[] failed = {null};
		boolean[] ran = {false};
		display().callSerially(() -> {
			try { r.run(); } catch(Throwable t) { failed[0] = t; }
			synchronized(ran) { ran[0] = true; ran.notifyAll(); }
		});
		long end = System.currentTimeMillis() + 10000;
		synchronized(ran)
		{
			while(!ran[0] && MIDletBridge.getMIDletContext(midlet) != null)
			{
				assertTrue("event thread busy for 10 s", System.currentTimeMillis() < end);
				try { ran.wait(50); } catch(InterruptedException e) { throw new RuntimeException(e); }
			}
		}
		if(failed[0] instanceof Error) throw (Error)failed[0];
		if(failed[0] != null) throw new RuntimeException(failed[0]);
	}

	/** Puts the player at a level position in pixels, standing still. */
	void place(int x, int y)
	{
		onEventThread(() -> {
			game.player.x = x * 1000;
			game.player.y = y * 1000;
			game.player.velocityY = 0;
			game.player.speed = 0;
		});
	}

	/** Waits until the view has eased to the player after a move. */
	void viewFollows()
	{
		sleep(100);
		waitFor(() -> game.scrollX == game.cameraX);
	}

	void waitFor(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 10000;
		while(!condition.getAsBoolean())
		{
			assertTrue("not reached in 10 s", System.currentTimeMillis() < end);
			sleep(10);
		}
	}

	static void sleep(long ms)
	{
		try { Thread.sleep(ms); } catch(InterruptedException e) { throw new RuntimeException(e); }
	}

	/** A private field of the engine, such as its level's platforms. */
	@SuppressWarnings("unchecked")
	<T> T engine(String name)
	{
		try
		{
			Field f = GameEngine.class.getDeclaredField(name);
			f.setAccessible(true);
			return (T)f.get(game);
		} catch(ReflectiveOperationException e) { throw new RuntimeException(e); }
	}
}
