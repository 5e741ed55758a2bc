/*
 * Tests GameCanvas helpers on the shared canvas with its run loop stopped, drawing into a private
 * 60 by 60 image and reading pixels back. Covers the two-byte save record, sprite anchors and
 * mirroring, digit strings, text alignment, inclusive rectangle corners and clipping, and the
 * integer maths for sine, rotation, distance, random ranges and decimal bytes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class GameCanvasTest {

	static final int WHITE = 0xffffff;

	MainCanvas canvas;
	Image screen;

	@Before
	public void drawOnOwnImage() throws Exception {
		canvas = Phone.start();
		// the run loop stops, so no paint takes graphics back while a test draws
		canvas.started = false;
		canvas.thread.join();
		screen = Image.createImage(60, 60);
		// The drawing helpers go through this field, so their output lands in screen, where
		// pixel() can read it.
		canvas.graphics = screen.getGraphics();
	}

	int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Alpha is masked off, so colours compare as 0xRRGGBB and an untouched pixel reads as
		// WHITE.
		return rgb[0] & 0xffffff;
	}

	@Test
	public void shortRecordKeepsEntriesAndSavedValuesComeBack() throws Exception {
		RecordStore store = RecordStore.openRecordStore("short", true);
		// Two entries of two bytes each, low byte first and signed: 5, 0 gives 5, and 0xfe, 0xff
		// gives -2.
		store.addRecord(new byte[] {5, 0, (byte) 0xfe, (byte) 0xff}, 0, 4);
		store.closeRecordStore();
		int[] loaded = new int[13];
		GameCanvas.fillIntArray(loaded, 9, 13);
		canvas.loadIntArray(loaded, 13, "short");
		assertEquals(5, loaded[0]);
		assertEquals(-2, loaded[1]);
		// Entries 2 to 12 lie past the end of the 4-byte record, and the test expects 0 in them
		// even after fillIntArray.
		for (int i = 2; i < 13; i++) {
			assertEquals(0, loaded[i]);
		}

		canvas.saveData[0] = -1234;
		canvas.saveData[12] = 4321;
		canvas.writeSaveData();
		// writeSaveData stores the canvas's own saveData under "c2sgp", so reading that store back
		// must return the new values, negative ones included.
		canvas.loadIntArray(loaded, 13, "c2sgp");
		assertEquals(-1234, loaded[0]);
		assertEquals(4321, loaded[12]);
	}

	@Test
	public void spritesSitOnTheirAnchorsMirroredOrNot() {
		// sprite 0: red then blue, anchor (6, 15)
		canvas.images[0] = Image.createRGBImage(new int[] {0xffff0000, 0xff0000ff}, 2, 1, true);
		// The anchor is subtracted: red lands at 20 - 6 = 14, 30 - 15 = 15, and blue at 15.
		canvas.drawSprite(20, 30, 0);
		assertEquals(0xff0000, pixel(14, 15));
		assertEquals(0x0000ff, pixel(15, 15));

		canvas.drawSprite(20, 40, 0, 1);
		// its right edge on x + 6: MicroEmulator's drawRegion puts a RIGHT anchor one pixel further
		int left = inkColumns(25, 26)[0];
		assertTrue(left == 24 || left == 25);
		assertEquals(0x0000ff, pixel(left, 25));
		assertEquals(0xff0000, pixel(left + 1, 25));

		for (int digit = 0; digit < 10; digit++) {
			// Each digit sprite is one pixel of colour digit + 1, so a pixel's colour tells which
			// digit was drawn there.
			canvas.images[267 + digit] = Image.createRGBImage(new int[] {0xff000000 | (digit + 1)}, 1, 1, true);
		}
		GameCanvas.intToDecimalBytes(canvas.digitBuffer, 407);
		// The result is 6 for three digits, and the checks expect each digit 2 px right of the
		// last, moved by its own anchor from spriteOffsets (x at 2n, y at 2n + 1).
		assertEquals(6, canvas.drawNumber(30, 40, 0));
		for (int i = 0; i < 3; i++) {
			int sprite = 267 + "407".charAt(i) - '0';
			assertEquals(sprite - 266, pixel(30 + 2 * i - canvas.spriteOffsets[sprite << 1], 40 - canvas.spriteOffsets[(sprite << 1) + 1]));
		}
	}

	// the leftmost and rightmost columns with a non-white pixel in rows top to bottom - 1
	int[] inkColumns(int top, int bottom) {
		// With no ink in the rows, the result stays {60, -1}.
		int left = 60;
		int right = -1;
		for (int y = top; y < bottom; y++) {
			for (int x = 0; x < 60; x++) {
				if (pixel(x, y) != WHITE) {
					left = Math.min(left, x);
					right = Math.max(right, x);
				}
			}
		}
		return new int[] {left, right};
	}

	@Test
	public void textAlignsAndShapesTakeInclusiveCorners() {
		canvas.setTextStyle(3, 1);
		canvas.drawText(30, 0, "WW");
		int[] centred = inkColumns(0, 20);
		assertTrue(Math.abs((centred[0] + centred[1]) / 2 - 30) <= 1);
		canvas.setTextStyle(3, 0);
		canvas.drawText(30, 20, "WW");
		assertTrue(inkColumns(20, 40)[0] >= 30);

		canvas.fillScreen(WHITE);
		canvas.setDrawColor(3);
		// The corners come high to low and both are included: columns 0 to 9 fill, column 10 stays
		// white.
		canvas.fillRectNormalized(9, 9, 0, 0);
		assertEquals(0, pixel(9, 9));
		assertEquals(WHITE, pixel(10, 9));
		// The outline covers both corner rows and columns; the inside and the pixel past x = 30
		// stay white.
		canvas.drawRectNormalized(30, 30, 20, 20);
		assertEquals(0, pixel(30, 30));
		assertEquals(0, pixel(20, 25));
		assertEquals(WHITE, pixel(25, 25));
		assertEquals(WHITE, pixel(31, 30));

		// Both clip corners are inclusive, so 40 to 49 is painted and 39 and 50 are not.
		canvas.setClipRect(40, 40, 49, 49);
		canvas.fillScreen(0);
		assertEquals(0, pixel(49, 49));
		assertEquals(WHITE, pixel(50, 49));
		assertEquals(WHITE, pixel(39, 40));
	}

	@Test
	public void sinAndCosOnQuadrantEdges() {
		// Angles in degrees, results scaled by 100: 150 gives 50, 200 gives -34, and -90, -180 and
		// 360 wrap onto the same circle.
		int[] angles = {0, 90, 180, 270, 360, -90, -180, 150, 200};
		int[] sines = {0, 100, 0, -100, 0, -100, 0, 50, -34};
		for (int i = 0; i < angles.length; i++) {
			assertEquals("sin " + angles[i], sines[i], GameCanvas.sin(angles[i]));
		}
		assertEquals(100, canvas.cos(0));
		assertEquals(-100, canvas.cos(180));
		assertEquals(0, canvas.cos(-90));
	}

	@Test
	public void rotateAndDistance() {
		canvas.originX = 5;
		canvas.originY = 7;
		canvas.scaleTable[3] = 20;
		canvas.rotatePoint(15, 7, 90);
		// (15, 7) is 10 right of the origin (5, 7); the expected (5, 27) lies straight below it,
		// 20 away, the value set in scaleTable[3].
		assertEquals(5, canvas.rotatedX);
		assertEquals(27, canvas.rotatedY);

		// The distance is approximate: (3, 4) gives 6 rather than 5, while a point on an axis
		// comes out exact.
		assertEquals(6, canvas.approximateDistance(3, 4, 0, 0));
		assertEquals(10, canvas.approximateDistance(0, 0, 0, -10));
	}

	@Test
	public void randomRangeStaysWithinMinAndMaxLessOne() {
		for (int i = 0; i < 200; i++) {
			int value = canvas.randomRange(-3, 4);
			assertTrue(value >= -3 && value <= 3);
		}
		// Integer.MIN_VALUE is the one int with no positive counterpart; randomRange must still
		// answer within range, 8 here.
		canvas.random = new Random() {
			public int nextInt() {
				return Integer.MIN_VALUE;
			}
		};
		assertEquals(8, canvas.randomRange(0, 10));
		// With min equal to max the result is min.
		assertEquals(5, canvas.randomRange(5, 5));
	}

	String decimal(int value) {
		GameCanvas.intToDecimalBytes(canvas.digitBuffer, value);
		int length = 0;
		// The buffer is read up to its first zero byte, so intToDecimalBytes must end the digits
		// with one.
		while (canvas.digitBuffer[length] != 0) {
			length++;
		}
		return new String(canvas.digitBuffer, 0, length);
	}

	@Test
	public void decimalBytesAndGridIndex() {
		assertEquals("0", decimal(0));
		assertEquals("-407", decimal(-407));
		assertEquals("1030", decimal(1030));

		// The result is left in gridIndex, not returned.
		canvas.convertGridIndex(39);
		assertEquals(29, canvas.gridIndex);
		canvas.convertGridIndex(40);
		assertEquals(20, canvas.gridIndex);
	}
}
