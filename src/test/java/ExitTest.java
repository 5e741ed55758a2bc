/*
 * Picks the first language, then fires the Exit entry (cursor 3) and expects the music released,
 * the canvas thread ended and the emulator no longer running this MIDlet.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void exitStopsMusicLoopAndMidlet() throws Exception {
		MainCanvas canvas = Phone.start();
		canvas.keyPressed(Canvas.KEY_NUM1);
		canvas.menuCursor = 3;
		canvas.keyPressed(-5);

		assertNull(canvas.players[canvas.trackIndex]);
		canvas.thread.join(5000);
		assertFalse(canvas.thread.isAlive());
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
	}
}
