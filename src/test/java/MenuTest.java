/*
 * Drives the main menu by raw key codes on the shared canvas: cursor wrapping, Help paging limits,
 * the saved Sound switch, and a playing track that blocks a new one until trackTimer runs out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {

	/**
	 * getGameAction is expected to turn these codes into UP, DOWN and FIRE; -7 is the code
	 * keyPressed itself checks for leaving Help or About.
	 */
	static final int UP = -1;
	static final int DOWN = -2;
	static final int FIRE = -5;
	static final int BACK = -7;

	MainCanvas canvas;

	@Before
	public void openMenu() {
		canvas = Phone.start();
		// The phone is shared, so the language list may still be up; key 1 picks the first
		// language.
		if (canvas.gameState == -999) {
			canvas.keyPressed(Canvas.KEY_NUM1);
		}
		canvas.gameState = 998;
		canvas.menuCursor = 0;
		canvas.trackTimer = 0;
	}

	void press(int... keys) {
		for (int key : keys) {
			canvas.keyPressed(key);
		}
	}

	@Test
	public void cursorWrapsAndBackKeepsIt() {
		// From cursor 0, UP gives (0 + 3) % 4 = 3; then DOWN three times goes 0, 1, 2, UP gives 1,
		// and FIRE opens About.
		press(UP);
		assertEquals(3, canvas.menuCursor);
		press(DOWN, DOWN, DOWN, UP, FIRE);
		assertEquals(997, canvas.gameState);
		press(BACK);
		assertEquals(998, canvas.gameState);
		assertEquals(1, canvas.menuCursor);
	}

	@Test
	public void helpPagesStopAtFirstAndLast() {
		press(-6);
		assertEquals(996, canvas.gameState);
		int pages = (GameCanvas.wrappedHelp.length + canvas.linesPerPage - 1) / canvas.linesPerPage;
		assertTrue(pages > 1);
		press(UP);
		assertEquals(0, canvas.menuTop);
		press(DOWN);
		assertEquals(canvas.linesPerPage, canvas.menuTop);
		// More DOWN presses than pages stop on the last page, because the next step would reach
		// past the line count.
		for (int i = 0; i < pages; i++) {
			press(DOWN);
		}
		assertEquals((pages - 1) * canvas.linesPerPage, canvas.menuTop);
	}

	@Test
	public void soundSwitchIsSavedAndSilences() {
		canvas.menuCursor = 2;
		canvas.playTrack(0);
		press(FIRE);
		int[] saved = new int[13];
		canvas.loadIntArray(saved, 13, "c2sgp");
		assertEquals(0, saved[8]);
		assertNull(canvas.players[canvas.trackIndex]);
		canvas.playTrack(0);
		assertNull(canvas.players[0]);

		press(FIRE);
		assertEquals(1, canvas.saveData[8]);
		assertEquals(Player.STARTED, canvas.players[0].getState());
	}

	@Test
	public void higherPriorityTrackWaitsForTimer() {
		// trackTimer was zeroed above, so track 3 starts and sets it, and track 0 must wait.
		canvas.playTrack(3);
		canvas.playTrack(0);
		assertEquals(3, canvas.trackIndex);

		canvas.trackTimer = 1;
		Phone.waitFor(() -> canvas.trackTimer == 0);
		canvas.playTrack(0);
		assertEquals(0, canvas.trackIndex);
		assertEquals(Player.STARTED, canvas.players[0].getState());
	}
}
