import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// one phone for the class: the pause test, which releases a player, runs after the loading test
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

	MainCanvas canvas;

	@Before
	public void start() {
		canvas = Phone.start();
	}

	@Test
	public void startShowsOneCanvasAndPauseSilences() throws Exception {
		Phone.midlet.startApp();
		assertSame(canvas, Display.getDisplay(Phone.midlet).getCurrent());

		canvas.playTrack(0);
		assertEquals(Player.STARTED, canvas.players[0].getState());
		Phone.midlet.pauseApp();
		assertEquals(null, canvas.players[0]);

		// a MIDlet paused before its first startApp: its own thread, so the running one stays current
		Thread early = new Thread(() -> new Midlet().pauseApp());
		early.start();
		early.join();
	}

	@Test
	public void loadingMakesEveryImageAndPlayer() {
		for (int i = 0; i < 285; i++) {
			assertNotNull("image " + i, canvas.images[i]);
		}
		for (int i = 0; i < 23; i++) {
			assertNotNull("player " + i, canvas.players[i]);
		}
		assertNotNull(canvas.aboutImage);
	}

	@Test
	public void missingSaveIsResetAndWritten() throws Exception {
		RecordStore store = RecordStore.openRecordStore("c2sgp", false);
		byte[] record = store.getRecord(1);
		store.closeRecordStore();
		assertEquals(26, record.length);
		assertEquals(0x1ff, (record[14] & 0xff) | (record[15] << 8));
		assertEquals(1, record[16]);
	}

	@Test
	public void languageListPicksByNumberKey() {
		assertEquals(10, canvas.loadProgress);
		assertEquals(2, canvas.languageCount);

		canvas.keyPressed(MainCanvas.KEY_NUM5);
		assertEquals(-999, canvas.gameState);

		canvas.keyPressed(MainCanvas.KEY_NUM2);
		assertEquals(998, canvas.gameState);
		assertEquals(1, canvas.selectedLanguage);
		assertEquals("Hilfe", GameCanvas.strings[1]);
	}
}
