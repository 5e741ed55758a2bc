import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless device (saves in memory) and hands the tests the
 * MainCanvas that Midlet built, once its run loop ticks.
 */
final class Phone {

	static Midlet midlet;
	static MainCanvas canvas;

	interface Condition {
		boolean holds();
	}

	/**
	 * The method is synchronized and cached: one emulator serves every test class in the JVM.
	 */
	static synchronized MainCanvas start() {
		if (canvas == null) {
			Headless.main(new String[] {"--appclassloader", "system", "Midlet"});
			waitFor(() -> Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof MainCanvas);
			midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
			canvas = (MainCanvas) Display.getDisplay(midlet).getCurrent();
			// A first tick means run has finished loading and entered its loop.
			waitFor(() -> canvas.tickCount > 0);
		}
		return canvas;
	}

	static void waitFor(Condition condition) {
		// The limit of 60 seconds turns a hang into a failure.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
