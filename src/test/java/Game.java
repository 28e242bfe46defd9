import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet Jangbi in MicroEmulator's headless host, once per test JVM, and hands keys to
 * its JangbiCanvas the way the phone does.
 */
public class Game {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT1 = -6, SOFT2 = -7;

	static MIDlet midlet;
	static Display display;
	static JangbiCanvas canvas;

	static synchronized JangbiCanvas start() {
		if (canvas == null) {
			Thread host = new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Jangbi"}));
			host.setDaemon(true);
			host.start();
			waitFor(() -> MIDletBridge.getCurrentMIDlet() != null
					&& Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof JangbiCanvas);
			midlet = MIDletBridge.getCurrentMIDlet();
			display = Display.getDisplay(midlet);
			canvas = (JangbiCanvas) display.getCurrent();
		}
		return canvas;
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for the game");
			try { Thread.sleep(2); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}

	/** Runs the action on the display's queue, in order with the frame loop, and waits for it. */
	static void serially(Runnable action) {
		CountDownLatch done = new CountDownLatch(1);
		display.callSerially(() -> { try { action.run(); } finally { done.countDown(); } });
		try {
			if (!done.await(20, TimeUnit.SECONDS))
				throw new AssertionError("the display queue did not run");
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static GameState state() {
		try {
			Field f = JangbiCanvas.class.getDeclaredField("gameState");
			f.setAccessible(true);
			return (GameState) f.get(canvas);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the screen takes a key (the map, status and battle screens take one per painted frame), then presses it. */
	static void press(int... keys) {
		for (int key : keys) {
			waitFor(Game::takesKey);
			serially(() -> canvas.keyPressed(key));
		}
	}

	static boolean takesKey() {
		GameState s = state();
		if (s instanceof Mapping) return ((Mapping) s).isKeyEnabled;
		if (s instanceof Inventory) return ((Inventory) s).isKeyEnabled == 1;
		if (s instanceof Battle) return ((Battle) s).isKeyEnabled;
		return s != null;
	}

	/** Waits until the current screen has counted n more frames. */
	static void frames(int n) {
		GameState s = state();
		int end = s.cnFrame + n;
		waitFor(() -> s.cnFrame >= end);
	}

	/** A Random whose every draw is n, so the game's rolls come out the same each run. */
	static Random always(int n) {
		return new Random() {
			public int nextInt() {
				return n;
			}
		};
	}

	static <T extends GameState> T waitForState(Class<T> type) {
		waitFor(() -> type.isInstance(state()));
		return type.cast(state());
	}

	/** Opens a screen through the canvas's own changeState, as the frame loop does. */
	static void open(int screen) {
		serially(() -> canvas.changeState(screen));
	}
}
