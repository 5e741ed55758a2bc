/*
 * Starts the shared phone once and checks what loading leaves behind: every image and player made,
 * the first save written, and a language picked by number key. Also checks the same loading
 * against streams that return short reads, and that startApp keeps one canvas while pauseApp
 * silences it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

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
		// A second startApp must leave the existing canvas current rather than build a new one.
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
		// 285 images and 23 players are the counts loading must fill.
		for (int i = 0; i < 285; i++) {
			assertNotNull("image " + i, canvas.images[i]);
		}
		for (int i = 0; i < 23; i++) {
			assertNotNull("player " + i, canvas.players[i]);
		}
		assertNotNull(canvas.aboutImage);
	}

	@Test
	public void loadingReadsImagesFromStreamsThatGiveFewerBytes() throws Exception {
		// a second canvas whose resource streams, as a jar's may, hand out at most 50 bytes a read
		ClassLoader pieces = new ClassLoader(StartTest.class.getClassLoader()) {
			// Only MainCanvas and GameCanvas are defined here, so resource lookups made through
			// them reach the override below; every other class, Midlet included, still comes from
			// the parent, which lets getConstructor(Midlet.class) match.
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.equals("MainCanvas") && !name.equals("GameCanvas")) {
					return super.loadClass(name, resolve);
				}
				// A class may be defined only once per loader, so a repeated request returns the
				// earlier one.
				Class<?> loaded = findLoadedClass(name);
				if (loaded != null) {
					return loaded;
				}
				try {
					byte[] code = Files.readAllBytes(Paths.get(getParent().getResource(name + ".class").toURI()));
					return defineClass(name, code, 0, code.length);
				} catch (Exception e) {
					throw new ClassNotFoundException(name, e);
				}
			}

			public InputStream getResourceAsStream(String name) {
				InputStream whole = super.getResourceAsStream(name);
				return whole == null ? null : new FilterInputStream(whole) {
					public int read(byte[] b, int off, int len) throws IOException {
						// Each read gives at most 50 bytes, so loading succeeds only if it keeps
						// reading until the stream is done.
						return super.read(b, off, Math.min(len, 50));
					}
				};
			}
		};
		Class<?> type = pieces.loadClass("MainCanvas");
		// The second MainCanvas is a different class from the one this test compiles against, so
		// it is reached only by reflection and public fields.
		Object second = type.getConstructor(Midlet.class).newInstance(Phone.midlet);
		// its thread loads, then finds started false and ends
		type.getField("started").setBoolean(second, false);
		((Thread) type.getField("thread").get(second)).join();
		Object[] images = (Object[]) type.getField("images").get(second);
		for (int i = 0; i < 285; i++) {
			assertNotNull("image " + i, images[i]);
		}
	}

	@Test
	public void missingSaveIsResetAndWritten() throws Exception {
		RecordStore store = RecordStore.openRecordStore("c2sgp", false);
		byte[] record = store.getRecord(1);
		store.closeRecordStore();
		// 26 bytes hold the 13 entries at two bytes each, low byte first: bytes 14 and 15 give
		// entry 7 as 0x1ff, and byte 16 gives entry 8, the sound switch, as 1.
		assertEquals(26, record.length);
		assertEquals(0x1ff, (record[14] & 0xff) | (record[15] << 8));
		assertEquals(1, record[16]);
	}

	@Test
	public void languageListPicksByNumberKey() {
		assertEquals(10, canvas.loadProgress);
		assertEquals(2, canvas.languageCount);

		// Key 5 is beyond the two languages found, so the list stays up.
		canvas.keyPressed(MainCanvas.KEY_NUM5);
		assertEquals(-999, canvas.gameState);

		// Key 2 picks the second language found, here id 1, and loads its strings before the menu
		// shows.
		canvas.keyPressed(MainCanvas.KEY_NUM2);
		assertEquals(998, canvas.gameState);
		assertEquals(1, canvas.selectedLanguage);
		assertEquals("Hilfe", GameCanvas.strings[1]);
	}
}
