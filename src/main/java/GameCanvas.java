/*
 * Provides a base MIDP game canvas. It loads sprites from one packed resource, MIDI players,
 * localized strings and wrapped text, keeps save data in a record store, and offers drawing and
 * integer math helpers. loadResources fills images and players, which drawSprite, drawNumber and
 * playTrack use later. Save data moves through loadIntArray, resetSaveData and writeSaveData into
 * saveData, and slot 8 of saveData controls whether music plays. Text moves from detectLanguages
 * to loadStrings to showMenu, whose wrapping must follow loadStrings because it consumes the
 * loaded entries. The drawing helpers go through the shared graphics field, which starts as null
 * and must be set before any of them is called.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Keeps nearly all game state in public fields shared with outside code. Several helpers also use
 * fields as loop counters or result slots, such as saveCursor, saveIndex, rotatedX and rotatedY,
 * so a helper call can overwrite a value a caller has just read.
 */
public abstract class GameCanvas extends Canvas implements Runnable {

	public int trackIndex;
	/**
	 * Has one slot per MIDI resource, /0.mid to /22.mid; trackInfo holds one priority and duration
	 * pair for each of these 23 slots.
	 */
	public Player[] players = new Player[23];
	public Display display;
	public Thread thread;
	public Midlet midlet;
	public Random random;

	public boolean started = false;

	public int loadProgress = 0;
	public int menuCursor = 0;
	public int menuTop = 0;
	public int[] keyHeld = new int[10];
	public int keyCode = 0;
	/**
	 * Starts at -999 until showMenu sets 998; drawSoftKeys also tests this value against 14 and 19
	 * to pick its label colour.
	 */
	public int gameState = -999;
	public int prevState = 0;
	public int[] stateArgs = new int[8];
	public int inputTimer = 0;
	/**
	 * Holds zero-terminated ASCII digits written by intToDecimalBytes and read by drawNumber; 100
	 * bytes is well above the 12 that a sign, ten digits and the terminator need.
	 */
	public byte[] digitBuffer = new byte[100];
	public int counterA = 0;
	public int counterB = 0;

	public int levelIndex = 0;
	public int phase = 0;
	public int savedCount = 0;
	public int cameraX = 0;
	public int cameraY = 0;
	public boolean paused = false;
	public int flashTimer = 0;
	public int frameIndex = 0;
	public int spawnTimer = 0;
	public int bonusPoints = 0;
	public int textColor = 0;
	public int[] colorPair = new int[2];
	public int saveIndex = 0;
	public int[] unitLevels = new int[10];

	public int hoverX = 0;
	public int hoverY = 0;
	public int selectX = 0;
	public int selectY = 0;
	public int dragOffset = 0;
	public int coinCount;

	/**
	 * rotatePoint reads entry 3 as a scale in tenths, so 10 keeps the size and 20 doubles it.
	 */
	public int[] scaleTable = new int[255];
	public int scaleCount = 0;
	public int[] xTable = new int[255];
	public int xCount = 0;
	public int[] yTable = new int[255];
	public int yCount = 0;
	public int[] zTable = new int[255];
	public int[] zTableB = new int[255];

	public int saveCursor = 0;
	public int scrollX = 0;
	public int scrollY = 0;
	public int scrollSpeed = 0;
	public int tickCount = 0;
	public int animFrame = 0;
	public int rotatedX = 0;
	public int rotatedY = 0;
	public int[] beltStates = new int[17];
	public int lifeCount = 0;
	public int levelScore = 0;
	public int gridIndex = 0;
	public int softKeyHeight = 0;
	public int screenWidth;
	public int screenHeight;
	public int originX = 0;
	public int originY = 0;
	public int targetX = 0;
	public int targetY = 0;
	public int velocityX = 0;
	public int velocityY = 0;
	public int offsetX = 0;
	public int offsetY = 0;
	/**
	 * Holds the priority of the last track playTrack started; trackTimer is 0 at start, so the
	 * first request always plays whatever its priority.
	 */
	public int lastTrackPriority = 99;
	public int trackTimer = 0;

	public final Font fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public final Font fontPlain = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public final Font fontBold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public Font currentFont = fontPlain;
	/**
	 * Read from currentFont during construction, so it stays the plain medium height even if
	 * currentFont is reassigned later; lineSpacing and wrapStrings build on it.
	 */
	public final int lineHeight = this.currentFont.getHeight();
	public final int smallLineHeight = this.fontSmall.getHeight();
	public final int plainLineHeight = this.fontPlain.getHeight();
	public final int boldLineHeight = this.fontBold.getHeight();

	public int textAlign = 0;
	public int textColorValue = 0;
	public int drawColor = 0;

	public Image backBufferImage;
	public Image secondImage;
	public Graphics graphics = null;
	public Graphics backGraphics;
	public Image imageA = null;
	public Image aboutImage = null;
	public Image imageB = null;

	public byte[] charWidths = {14, 16, 16, 15, 15, 13, 15, 14, 13, 18, 24, 22, 23, 26, 20, 21, 27, 17, 8, 12, 10, 10, 14, 6,
			16, 16, 8, 44, 46, 52, 48, 50, 44, 46, 50, 42, 8, 7, 6, 7, 5, 5, 6, 5, 4, 16, 18, 17, 19, 16, 15, 15, 14,
			17, 7, 5, 4, 6, 3, 3, 4, 5, 2, 7, 6, 6, 7, 5, 5, 6, 7, 5, 11, 13, 13, 14, 14, 12, 13, 15, 11, 10, 11, 13,
			12, 15, 14, 11, 12, 16};

	public static final int[] sinTable = {0, 4, 8, 11, 15, 17, 19, 20, 21, 20, 19, 17, 15, 11, 8, 4, 0, -4, -8, -11, -15, -17,
			-19, -20, -21, -20, -19, -17, -15, -11, -8, -4};

	public static final int[] unitCosts = {86, 59, 61, 19, 23, 61, 20, 19, 45, 31, 89, 23, 104, 42, 64, 59, 13, 74, 100, 72};

	public byte[][] levelMaps = {{1, 2, 3, 4, 5, 5, 4, 3, 2, 1, 0, 17, 2, 19, 4, 4, 19, 2, 17, 0, 0, 0, 1, 2, 3, 3, 2, 1, 0, 0,
			0, 0, 0, 17, 2, 2, 17, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 21, 1, 0, 0, 1, 5, 1, 0, 0, 17, 4, 1, 0, 0, 17, 4, 1, 0, 0, 1, 19, 1,
			0, 0, 1, 3, 17, 0, 0, 17, 2, 1, 0, 0, 17, 2, 1, 0, 0, 1, 18, 1, 0, 0, 1, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 2, 0, 0, 0, 0, 0, 0, 0, 19, 2, 3, 2, 0, 0, 0, 0, 0, 3, 2, 3,
			18, 3, 2, 0, 0, 0, 3, 18, 3, 2, 3, 2, 19, 2, 0, 6, 6, 6, 6, 22, 6, 6, 6, 6, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{0, 0, 5, 4, 0, 0, 5, 4, 0, 0, 0, 0, 20, 5, 0, 0, 4, 5, 0, 0, 4, 3, 0, 0, 4, 3, 0, 0, 20, 3, 19, 4, 0, 0, 3,
			4, 0, 0, 3, 4, 0, 0, 3, 2, 0, 0, 19, 2, 0, 0, 0, 0, 2, 19, 0, 0, 2, 3, 0, 0, 2, 1, 0, 0, 2, 1, 0, 0, 2, 17,
			1, 2, 0, 0, 1, 2, 0, 0, 1, 2},
			{1, 1, 1, 0, 19, 3, 0, 4, 4, 4, 1, 0, 0, 0, 0, 3, 0, 4, 0, 0, 17, 0, 0, 0, 3, 19, 0, 4, 4, 20, 1, 0, 0, 0,
			19, 0, 0, 0, 0, 4, 1, 0, 0, 0, 3, 0, 0, 0, 0, 20, 17, 1, 1, 0, 3, 3, 0, 4, 4, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{0, 17, 1, 1, 0, 0, 1, 1, 17, 0, 1, 2, 0, 2, 1, 17, 2, 0, 2, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 17, 17, 2, 0, 0,
			0, 0, 0, 0, 2, 1, 0, 1, 18, 0, 0, 0, 0, 2, 17, 0, 0, 0, 1, 2, 0, 0, 2, 1, 0, 0, 0, 0, 0, 1, 2, 2, 1, 0, 0,
			0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0},
			{0, 5, 5, 0, 0, 0, 0, 5, 5, 0, 0, 5, 21, 0, 0, 0, 0, 21, 5, 0, 0, 6, 5, 0, 4, 20, 0, 5, 6, 0, 0, 22, 5, 0,
			4, 4, 0, 5, 22, 0, 0, 6, 5, 0, 0, 0, 0, 5, 6, 0, 0, 6, 5, 5, 5, 5, 5, 5, 6, 0, 0, 6, 22, 6, 6, 6, 22, 6, 6,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{4, 21, 3, 21, 2, 21, 3, 21, 4, 21, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7, 7, 7,
			7, 7, 7, 7, 7, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7, 7, 7, 7, 7, 7, 7, 7, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{6, 6, 6, 6, 6, 22, 6, 6, 6, 22, 6, 22, 8, 6, 6, 6, 6, 8, 6, 6, 6, 6, 6, 6, 22, 6, 6, 6, 6, 6, 6, 6, 8, 6,
			6, 6, 6, 8, 6, 6, 6, 6, 6, 6, 6, 22, 6, 6, 6, 22, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 2, 0, 2, 0, 18, 0, 2, 0, 18, 0, 19, 0, 3, 0, 3, 0, 19, 0, 3, 0, 4, 0, 20, 0,
			4, 0, 4, 0, 4, 0, 5, 0, 5, 0, 5, 0, 5, 0, 21, 0, 6, 0, 6, 0, 22, 0, 6, 0, 6, 0, 7, 0, 7, 0, 7, 0, 7, 0, 7,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{0, 22, 0, 6, 0, 0, 6, 0, 6, 0, 0, 6, 0, 6, 0, 0, 22, 0, 6, 0, 0, 7, 0, 7, 0, 0, 7, 0, 7, 0, 0, 7, 8, 7, 0,
			0, 7, 8, 7, 0, 0, 7, 7, 23, 0, 0, 23, 7, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 8, 7, 8, 7, 7, 8, 7, 8, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 23, 23, 8, 7, 8, 7,
			23, 8, 7, 8, 7, 7, 7, 7, 7, 23, 7, 7, 7, 7, 7, 7, 8, 7, 8, 7, 7, 8, 7, 8, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4, 4, 4, 4, 20, 4, 4, 20, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 17, 1,
			1, 1, 1, 17, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4, 4, 4, 20, 4, 4, 4, 20, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
			{3, 3, 3, 0, 4, 4, 0, 5, 5, 5, 3, 8, 19, 0, 4, 20, 0, 5, 8, 5, 3, 3, 3, 0, 4, 4, 0, 5, 21, 5, 0, 0, 0, 0,
			20, 4, 0, 0, 0, 0, 2, 2, 2, 0, 4, 4, 0, 1, 1, 1, 2, 8, 18, 0, 4, 4, 0, 1, 8, 1, 2, 2, 2, 0, 4, 4, 0, 1, 1,
			1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{4, 4, 4, 20, 6, 6, 4, 4, 20, 4, 20, 4, 4, 6, 0, 0, 6, 4, 4, 4, 4, 4, 22, 0, 0, 0, 0, 6, 4, 20, 4, 6, 0, 0,
			0, 0, 0, 0, 6, 20, 6, 0, 0, 0, 0, 0, 0, 0, 0, 6, 2, 6, 0, 0, 0, 0, 0, 0, 6, 2, 2, 2, 6, 0, 0, 0, 0, 6, 2, 2,
			2, 2, 2, 6, 0, 0, 6, 2, 2, 2},
			{5, 0, 21, 0, 5, 0, 5, 0, 5, 0, 0, 20, 0, 20, 0, 4, 0, 20, 0, 4, 3, 0, 3, 0, 3, 0, 3, 0, 19, 0, 0, 2, 0, 2,
			0, 2, 0, 2, 0, 2, 1, 0, 1, 0, 17, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{1, 7, 2, 7, 19, 7, 4, 7, 5, 7, 1, 7, 18, 7, 3, 7, 20, 7, 5, 7, 17, 7, 2, 7, 19, 7, 4, 7, 21, 7, 0, 7, 0, 7,
			0, 7, 0, 7, 0, 7, 0, 7, 0, 7, 0, 7, 0, 7, 0, 7, 0, 7, 0, 7, 0, 7, 0, 7, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 6, 0, 0, 0, 0, 0, 0, 0, 6, 17, 1, 6, 0, 0, 0, 0, 0, 7, 1, 2,
			1, 17, 23, 0, 0, 0, 0, 7, 1, 1, 1, 1, 7, 0, 0, 0, 0, 0, 7, 17, 1, 7, 0, 0, 0, 0, 0, 0, 0, 7, 7, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{3, 4, 5, 0, 0, 0, 0, 5, 4, 19, 4, 21, 0, 0, 5, 5, 0, 0, 5, 4, 5, 0, 0, 5, 20, 4, 5, 0, 0, 21, 5, 0, 5, 4,
			3, 19, 4, 5, 0, 5, 21, 0, 0, 5, 4, 4, 5, 0, 0, 21, 4, 5, 0, 0, 5, 5, 0, 0, 5, 4, 3, 4, 21, 0, 0, 0, 0, 5, 4,
			3, 2, 3, 4, 5, 5, 5, 5, 4, 3, 2},
			{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2, 18, 2, 2, 18, 2, 6, 22, 22, 6, 6, 6, 22, 6, 6, 6, 7, 7, 6, 6,
			7, 7, 6, 6, 23, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 18, 2, 2, 18, 2, 2, 2, 2, 2, 2, 6, 22, 7, 7, 6, 6, 23, 7,
			6, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};

	public static final int[] spriteOffsetsX = {0, 0, 0, 10, 10, 0, 0, -10, -10, 0, 0, -10, -10, -20, -20, -10, 0, 10, 20, 10, 0,
			10, 20, 30, 40, 30, 20, 10, 0, -10, 0, 10, 0, -10, -20, -10, -20, -30, -20, -10, 0, 10, 20, 20, 10, 0, -10,
			-20, -20, -10, 0, -10, -20, -10, -20, -30, -40, -30, -20, -10, 0, -10, 0, 10, 0, -10, 0, 10, 0, -10, 0, 10,
			0, 10, 20, 20, 20, 10, 0, -10, 0, 10, 25, 30, 45, 35, 30, 20, 0, 15, 0, 15, 15, 30, 15, 8, -8, 8, -8, 8, 0,
			0, -20, -20, 0, 0, 20, 30, 20, 10, 0, 10, 30, 40, 20, 0, -20, -15, -10, -5};

	public static final int[] pathDelays = {10, 8, 7, 6, 5, 5, 4, 4, 4, 4, 4, 4, 4, 4, 5, 5, 6, 7, 8, 10};

	public static final int[] pathCommands = {12, 0, 0, 12, 1, 0, 12, 2, 0, 12, 3, 0, 12, 4, 0, 12, 5, 0, 8, 1, 8, 2, 0, 8, 0, 8,
			3, 0, 8, 0, 8, 4, 0, 8, 0, 8, 5, 0, 8, 2, 8, 5, 0, 8, 3, 8, 4, 0, 8, 3, 8, 5, 0, 8, 1, 8, 2, 8, 3, 0, 8, 2,
			8, 3, 8, 4, 0, 8, 3, 8, 4, 8, 5, 0, -1};

	public byte[] spriteOffsets = {6, 15, 7, 15, 7, 15, 7, 15, 6, 15, 6, 14, 7, 15, 7, 15, 7, 15, 8, 16, 6, 14, 7, 15, 7, 15, 7,
			14, 6, 15, 8, 14, 7, 14, 7, 14, 7, 14, 8, 14, 8, 14, 7, 14, 7, 14, 8, 15, 8, 15, 8, 14, 7, 14, 7, 14, 8, 15,
			8, 15, 7, 14, 6, 14, 6, 14, 6, 14, 7, 14, 7, 14, 6, 14, 6, 14, 7, 14, 7, 15, 7, 14, 6, 14, 6, 14, 6, 14, 7,
			15, 6, 12, 6, 12, 5, 12, 5, 12, 6, 12, 6, 12, 6, 12, 5, 13, 5, 13, 6, 13, 6, 12, 6, 12, 5, 13, 5, 13, 6, 13,
			7, 11, 6, 11, 6, 11, 6, 11, 6, 11, 7, 10, 7, 10, 7, 10, 7, 10, 7, 10, 6, 16, 6, 16, 6, 16, 6, 16, 6, 16, 7,
			17, 7, 16, 7, 16, 7, 20, 12, 18, 7, 17, 7, 17, 7, 16, 7, 19, 8, 19, 7, 17, 7, 17, 7, 16, 7, 20, 8, 19, 9,
			15, 7, 15, 8, 15, 9, 15, 9, 15, 9, 16, 8, 15, 8, 15, 9, 16, 9, 16, 9, 16, 8, 15, 8, 15, 9, 16, 9, 16, 7, 18,
			7, 17, 7, 18, 7, 17, 8, 18, 7, 19, 7, 18, 7, 18, 7, 17, 7, 19, 7, 19, 7, 18, 7, 18, 7, 18, 8, 19, 7, 13, 7,
			13, 7, 13, 7, 13, 7, 13, 7, 14, 7, 14, 7, 13, 7, 13, 7, 14, 7, 14, 7, 14, 7, 13, 7, 14, 7, 14, 7, 13, 8, 12,
			10, 10, 9, 13, 10, 12, 11, 11, 8, 12, 9, 10, 9, 9, 7, 11, 8, 10, 9, 9, 7, 10, 8, 8, 10, 4, 13, 17, 8, 16, 7,
			19, 9, 15, 9, 17, 9, 12, 8, 17, 8, 15, 8, 13, 8, 12, 9, 11, 10, 10, 7, 20, 8, 20, 8, 11, 8, 12, 6, 5, 6, 6,
			0, 0, 0, 0, 0, 0, 0, 0, 3, 3, -4, 9, -15, 18, -40, 23, 0, 0, -3, -1, -7, 5, 11, 4, 7, 4, 0, 12, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 5, 0, 8, 0, 9, 41, 10, 38, 5, 0, 0, 0, 0, 0, 0, 0, 0, 8, 20,
			10, 10, 0, 1, 0, 1, 0, 0, 53, 0, 5, 10, 8, 20, 0, 0, 3, 3, 3, 3, 8, 8, 8, 8, 8, 8, 8, 8, 5, 5, 4, 6, 4, 5,
			5, 5, 5, 4, -1, -1, -1, -1, -6, -1, -8, -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7, 7, 10, 3, 0,
			0, 0, 0, 0, 0, 9, 8, 6, 30, 18, 18, 49, 12, 51, 11, 20, 24, 21, 21, 21, 21, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 29, 0, 6, 11, 6, 8, 9, 19, 18, 6, 15, 4, 41, 0, 71, 40, 0, 7, 0, 0, 6, 6, 7, 7, 0, 0,
			0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 10, 6, 10, 6, 10, 6, 10, 10, 10, 0, 0, 0, 0,
			20, -48};

	/**
	 * Must stay after spriteOffsets and before images, because field initializers run in textual
	 * order and images is sized from this count, one sprite per pair of anchor bytes.
	 */
	public final int spriteCount = spriteOffsets.length / 2;

	/**
	 * Holds two bytes per track, 46 bytes for the 23 player slots; playTrack reads the first byte
	 * as priority and the second as duration.
	 */
	public byte[] trackInfo = {1, 4, 1, 5, 1, 6, 0, 33, 0, 0, 1, 8, 1, 6, 0, 3, 0, 0, 0, 0, 1, 16, 0, 32, 2, 0, 2, 0, 0, 23, 0,
			32, 1, 2, 1, 3, 0, 21, 1, 8, 0, 31, 1, 14, 0, 28};

	public Image[] images = new Image[spriteCount];

	/**
	 * Set at the start of loadResources, before any loading, so a second call returns at once even
	 * if the first one failed partway.
	 */
	public boolean imagesLoaded = false;

	public int lastSpriteIndex = 0;
	public int lastFrame = 0;

	/**
	 * Indexed by setDrawColor and setTextStyle; the entries are passed to Graphics.setColor as RGB
	 * values.
	 */
	public static final int[] palette = {16777215, 12632256, 8421504, 0, 16711935, 11447982, 11447952, 11447904, 11447840,
			11440302, 11440272, 11440224, 11440160, 11428014, 11427984, 11427936, 128, 192, 255, 16384, 16512, 16576,
			16639, 32768, 32896, 32960, 33023, 40960, 41088, 41152, 41215, 49152, 49280, 49344, 49407, 57344, 57472,
			57536, 57599, 61440, 61568, 61632, 61695, 65280, 65408, 65472, 65535, 8388608, 8388736, 8388800, 8388863,
			8404992, 8405120, 8405184, 8405247, 8421376, 8421568, 8421631, 8429568, 8429696, 8429760, 8429823, 8437760,
			8437888, 8437952, 8438015, 8445952, 8446080, 8446144, 8446207, 8450048, 8450176, 8450240, 8450303, 8453888,
			8454016, 8454080, 8454143, 12582912, 12583040, 12583104, 12583167, 12599296, 12599424, 12599488, 12599551,
			12615680, 12615808, 12615872, 12615935, 12623872, 12624000, 12624064, 12624127, 12632064, 12632192,
			12632319, 12640256, 12640384, 12640448, 12640511, 12644352, 12644480, 12644544, 12644607, 12648192,
			12648320, 12648384, 12648447, 16711680, 16711808, 16711872, 16711935, 16728064, 16728192, 16728256,
			16728319, 16744448, 16744576, 16744640, 16744703, 16752640, 16752768, 16752832, 16752895, 16760832,
			16760960, 16761024, 16761087, 16769024, 16769152, 16769216, 16769279, 16773120, 16773248, 16773312,
			16773375, 16776960, 16777088, 16777152, 16769152, 16769216, 16769279, 16773120, 16773248, 16773312,
			16773375, 16776960, 16777088, 16777152, 16769152, 16769216, 16769279, 16773120, 16773248, 16773312,
			16773375, 16776960, 16777088, 16777152, 16769152, 16769216, 16769279, 16773120, 16773248, 16773312,
			16773375, 16776960, 16777088, 16777152, 16769152, 16769216, 16769279, 16773120, 16773248, 16773312,
			16773375, 16776960, 16777088, 16777152, 16769152, 16769216, 16769279, 16773120, 16773248, 16773312,
			16773375, 16776960, 16777088, 65535};

	// sine values for 0..90 degrees, scaled by 100
	public static final int[] sinTableDegrees = {0, 1, 3, 5, 6, 8, 10, 12, 13, 15, 17, 19, 20, 22, 24, 25, 27, 29, 30, 32, 34, 35,
			37, 39, 40, 42, 43, 45, 46, 48, 50, 51, 52, 54, 55, 57, 58, 60, 61, 62, 64, 65, 66, 68, 69, 70, 71, 73, 74,
			75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 89, 90, 91, 92, 92, 93, 93, 94, 95, 95, 96, 96,
			97, 97, 97, 98, 98, 98, 99, 99, 99, 99, 99, 99, 99, 99, 100};

	/**
	 * Thirteen slots that writeSaveData stores as 16-bit values; resetSaveData sets slot 7 to a
	 * bitmask and slot 8 to 1, and playTrack plays nothing while slot 8 is 0.
	 */
	public int[] saveData = new int[13];
	/**
	 * Static and sized for the 78 UTF strings that loadStrings reads; wrapStrings later sets
	 * entries 43 to 71 to null once they are wrapped.
	 */
	public static String[] strings = new String[78];
	public static final String[] languageFiles = {"/lang.en", "/lang.de", "/lang.es", "/lang.it", "/lang.fr", "/lang.us"};
	/**
	 * Filled in order with indexes into languageFiles, one per readable file; languageCount says
	 * how many entries are valid.
	 */
	public int[] languageIds = {-1, -1, -1, -1, -1, -1};
	public int languageCount = 0;
	public int selectedLanguage = 0;
	public static String[] wrappedAbout = null;
	public static String[] wrappedHelp = null;
	/**
	 * One wrapped line array for each of strings 43 to 69, filled by wrapStrings.
	 */
	public static String[][] wrappedTexts = new String[27][];
	/**
	 * Declared after lineHeight, so the initializer reads the value already set.
	 */
	public final int lineSpacing = this.lineHeight + 1;
	public int textLines = 0;
	public int linesPerPage = 0;
	public int pendingTicks = 0;
	/**
	 * Indexes into strings for the soft key labels drawn by drawSoftKeys; a label equal to
	 * noKeyIndex is not drawn.
	 */
	public int leftSoftKeyIndex = -1;
	public int rightSoftKeyIndex = -1;
	public int noKeyIndex = -1;
	public int selectIndex1 = 0;
	public int selectIndex2 = 0;
	public int selectIndex3 = 0;
	public int selectIndex4 = 0;

	/**
	 * Releases the player for the current trackIndex: a STARTED one is stopped before closing, and
	 * a player in any other state is closed directly. The slot is cleared afterwards so
	 * loadPlayer builds a new player next time. Returns false if there is no player or a call
	 * throws.
	 */
	private boolean stopPlayer() {
		try {
			if (this.players[this.trackIndex] == null) {
				return false;
			}

			if (this.players[this.trackIndex].getState() == Player.STARTED) {
				this.players[this.trackIndex].stop();
				this.players[this.trackIndex].close();
			} else {
				this.players[this.trackIndex].close();
			}
			this.players[this.trackIndex] = null;
			return true;
		} catch(Exception e) {
			return false;
		}
	}

	/**
	 * Gets the player to prefetched state before start: UNREALIZED needs realize and prefetch,
	 * REALIZED needs only prefetch. trackIndex is updated only once start
	 * succeeds, so stopPlayer acts on the last track that actually started. Failures are ignored
	 * silently.
	 */
	private void startPlayer(int track, int loops) {
		if (!loadPlayer(track)) {
			return;
		}
		try {
			// The loop count is set before the state checks, while the player is at most
			// prefetched; playTrack passes 1, so the track plays once.
			this.players[track].setLoopCount(loops);
			if (this.players[track].getState() == Player.UNREALIZED) {
				this.players[track].realize();
				this.players[track].prefetch();
			} else if (this.players[track].getState() == Player.REALIZED) {
				this.players[track].prefetch();
			}
			this.players[track].start();
			this.trackIndex = track;
		} catch(Exception e) {
		}
	}

	/**
	 * Creates a player only when the slot is empty or CLOSED; any other existing
	 * player is reused. Returns false when the resource is missing or creation throws.
	 */
	private boolean loadPlayer(int track) {
		boolean success = false;
		// A CLOSED player cannot be restarted, so it is replaced just like an empty slot.
		if ((this.players[track] == null) || (this.players[track].getState() == Player.CLOSED)) {
			InputStream input = null;
			try {
				// Track 5, for example, is read from the resource /5.mid.
				input = getClass().getResourceAsStream(new StringBuffer().append("/").append(track).append(".mid").toString());
				// A missing resource returns false and leaves the slot untouched.
				if (input == null)
					return false;
				this.players[track] = Manager.createPlayer(input, "audio/midi");
				success = true;
			} catch (Exception e) {
				success = false;
			}
		} else {
			success = true;
		}
		return success;
	}

	/**
	 * trackInfo holds two bytes per track, a priority and a duration, so track 3 reads bytes 6 and
	 * 7. Nothing plays when saveData[8] is 0. A track with a higher priority value than the last
	 * one is skipped while trackTimer is still above 0.
	 */
	public final void playTrack(int trackId) {
		int offset = trackId << 1;

		if ((saveData[8] == 0) || (trackId == -1)) {
			return;
		}

		// Example: if the last track had priority 1 and trackTimer is 5, a request with priority 2
		// is dropped, while one with priority 0 or 1 replaces it.
		if ((readByte(trackInfo, offset) > lastTrackPriority) && (trackTimer > 0)) {
			return;
		}
		lastTrackPriority = readByte(trackInfo, offset);
		trackTimer = readByte(trackInfo, offset + 1);

		// The previous track is released before the new one starts; this works because startPlayer
		// records trackIndex only after a successful start.
		stopMusic();
		startPlayer(trackId, 1);
	}

	/**
	 * Does the same as silence: only the player at trackIndex is released.
	 */
	private void stopMusic() {
		stopPlayer();
	}

	/**
	 * Creates all 23 players ahead of time so later starts can skip creation; a track released by
	 * stopPlayer is created again by loadPlayer on its next start.
	 */
	private void loadAllPlayers() {
		for (int i = 0; i < 23; i++) {
			loadPlayer(i);
		}
	}

	/**
	 * Releases the current track's player; the next playTrack for that track must create a new
	 * one.
	 */
	public final void silence() {
		stopPlayer();
	}

	/**
	 * Loads every sprite, then every MIDI player, then the about image, and sets loadProgress to
	 * 10 at the end; refresh forces a repaint so the new progress value is painted before the
	 * method returns.
	 */
	public final void loadResources() {
		if (this.imagesLoaded) {
			return;
		}
		this.imagesLoaded = true;

		loadImageArray("/image.c2s", this.images, 0, spriteCount);
		loadAllPlayers();
		// Runs a garbage collection after the large image byte buffers are dropped and before the
		// about image is decoded.
		System.gc();
		this.aboutImage = loadImage("/about.png");
		this.loadProgress = 10;
		refresh();
	}

	/**
	 * Copies backBufferImage onto the backGraphics target at the top left; both fields must be set
	 * before the call.
	 */
	public final void drawBackBuffer() {
		this.backGraphics.drawImage(this.backBufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * serviceRepaints blocks until the pending paint has run, so the screen is up to date when
	 * this returns.
	 */
	public final void refresh() {
		repaint();
		serviceRepaints();
	}

	/**
	 * Example: 27 gives 1*15 + 2 = 17; 20 gives 20, and because its column is 15 or more it drops
	 * by 10 to 10. The result is stored in gridIndex instead of being returned.
	 */
	public final void convertGridIndex(int i0) {
		gridIndex = i0 / 25 * 15 + i0 % 25;
		if (i0 % 25 >= 15) {
			gridIndex -= 10;
		}
	}

	/**
	 * Returns null instead of throwing when the resource is missing or cannot be decoded, so
	 * callers must check for null.
	 */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch(Exception e){
			return null;
		}
	}

	// each entry is a 4-byte big-endian length followed by the image bytes, read in full
	private void loadImageArray(String path, Image[] images, int index, int count) {
		int size = 0;
		byte[] lengthBuf = new byte[4];
		byte[] imageData = null;
		DataInputStream input = null;

		try {
			// With a missing resource the first read throws, and the catch leaves the remaining
			// images null; drawSprite and getImageWidth handle null slots.
			input = new DataInputStream(getClass().getResourceAsStream(path));
			int left = count;
			int i = index;
			while (left > 0) {
				// The length is read first, then readFully blocks until exactly that many image
				// bytes are in, so each entry starts at the right offset.
				input.readFully(lengthBuf);
				size = readInt(lengthBuf, 0);
				imageData = new byte[size];

				input.readFully(imageData);
				images[i] = Image.createImage(imageData, 0, size);

				// Progress rises by one every count/8 images, adding about 8 over a full load;
				// with count 80 it rises at images 0, 10, 20 and so on.
				if (i % (count / 8) == 0) {
					loadProgress += 1;
					refresh();
				}
				left--;
				i++;
			}
		} catch (Exception e) {
		} finally {
			try {
				input.close();
			} catch (Exception e) {
			}
		}
		System.gc();
	}

	/**
	 * Decodes four bytes starting at byte index*4 as a big-endian int; index counts ints, not
	 * bytes. Example: bytes 0, 0, 1, 2 give 258.
	 */
	private static int readInt(byte[] data, int index) {
		return ((data[(index * 4 + 0)] & 0xFF) << 24
				| (data[(index * 4 + 1)] & 0xFF) << 16
				| (data[(index * 4 + 2)] & 0xFF) << 8 | data[(index * 4 + 3)] & 0xFF);
	}

	/**
	 * Returns 0 for a slot left null by a failed load; drawNumber adds this width when it
	 * advances.
	 */
	public final int getImageWidth(int index) {
		int width = 0;

		if (images[index] != null) {
			width = images[index].getWidth();
		}
		return width;
	}

	public final int getImageHeight(int index) {
		int height = 0;
		if (images[index] != null) {
			height = images[index].getHeight();
		}
		return height;
	}

	/**
	 * Shows the clipW by clipH region of image that starts at (clipX, clipY) at screen point (x,
	 * y). The clip window is placed at x, y and the image is shifted left and up by the region
	 * offset. Afterwards the clip is reset to the full screen, which discards any clip set before.
	 */
	public final void drawClippedImage(Image image, int x, int y, int clipX, int clipY, int clipW, int clipH) {
		graphics.setClip(x, y, clipW, clipH);
		graphics.drawImage(image, x - clipX, y - clipY, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Draws a sprite so that its anchor, given by a pair of bytes in spriteOffsets, lands on (x,
	 * y); sprite 5 uses bytes 10 and 11. Negative indexes and null images draw nothing, and anchor
	 * 0 in drawImage means top left.
	 */
	public final void drawSprite(int x, int y, int sprite) {
		if (sprite < 0) {
			return;
		}

		if (images[sprite] == null) {
			return;
		}

		if (sprite < spriteCount) {
			graphics.drawImage(images[sprite], x - spriteOffsets[(sprite << 1)], y - spriteOffsets[((sprite << 1) + 1)], 0);
		} else {
			graphics.drawImage(images[sprite], x, y, 0);
		}
	}

	/**
	 * A non-zero mirror draws the sprite mirrored and anchored at its top right, so the x anchor
	 * offset is added instead of subtracted. lastSpriteIndex and lastFrame are computed, but not
	 * used for drawing.
	 */
	public final void drawSprite(int posX, int posY, int index, int mirror) {
		if (index < 0) {
			return;
		}

		if (mirror != 0) {
			lastSpriteIndex = index;
			// Example of the arithmetic: index 22 gives 1*9 + (7/5)*3 + 2 - 1 = 13.
			lastFrame = (lastSpriteIndex / 15) * 9 + ((lastSpriteIndex % 15) / 5) * 3 + (lastSpriteIndex % 5) - 1;

			if (index < spriteCount) {
				// The mirror flips the image around its vertical axis, so the left anchor offset
				// becomes a right offset added to posX; the y offset is still subtracted.
				graphics.drawRegion(images[index], 0, 0, images[index].getWidth(), images[index].getHeight(), Sprite.TRANS_MIRROR, posX + spriteOffsets[index << 1],
						posY - spriteOffsets[(index << 1) + 1], Graphics.TOP | Graphics.RIGHT);
			} else {
				graphics.drawRegion(images[index], 0, 0, images[index].getWidth(), images[index].getHeight(), Sprite.TRANS_MIRROR, posX, posY, Graphics.TOP | Graphics.RIGHT);
			}
		} else {
			// A mirror of 0 falls back to the plain draw with its anchor offsets.
			drawSprite(posX, posY, index);
		}
	}

	// draws the digits held in digitBuffer using the digit sprites starting at 267
	public final int drawNumber(int x, int y, int number) {
		int startX = x;

		// Multiplying by 10 makes number a multiple of 10, so in the sum below it leaves the digit
		// unchanged and matters only for the spacing test.
		number *= 10;

		// Stops at the terminating 0 byte written by intToDecimalBytes, or at the end of the
		// buffer.
		for (int i = 0; (i < digitBuffer.length) && (digitBuffer[i] != 0); i++) {
			// For a digit character the result is just its value: '7' gives 7 and so sprite 274.
			int digit = ((number + readByte(digitBuffer, i)) - '0') % 10;
			drawSprite(x, y, 267 + digit);

			// A number argument of 1 packs digits one pixel tighter than their width; any other
			// value leaves a one-pixel gap. Example: two digits 6 px wide with number 0 advance 14
			// px, and 14 is returned.
			x += getImageWidth(267 + digit) + (number == 10 ? -1 : 1);
		}
		return x - startX;
	}

	/**
	 * paletteIndex indexes the palette, not RGB; the mask keeps only the 24 colour bits.
	 */
	public final void setDrawColor(int paletteIndex) {
		drawColor = palette[paletteIndex] & 0xffffff;
		graphics.setColor(drawColor);
	}

	/**
	 * Only stores the colour and alignment, which drawText applies on each call; unlike
	 * setDrawColor, the palette value is not masked.
	 */
	public final void setTextStyle(int paletteIndex, int align) {
		textColorValue = palette[paletteIndex];
		textAlign = align;
	}

	/**
	 * textAlign 1 centres on x; any other value draws from the top left.
	 * The previous graphics colour is restored afterwards.
	 */
	public final void drawText(int x, int y, String text) {
		int prevColor = graphics.getColor();

		if (prevColor != textColorValue) {
			graphics.setColor(textColorValue);
		}

		switch (this.textAlign) {
		case 1:
			graphics.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
			break;
		default:
			graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
		}

		graphics.setColor(prevColor);
	}

	/**
	 * Takes inclusive corners: (10, 20, 19, 29) clips to a 10 by 10 area.
	 */
	public final void setClipRect(int x, int y, int x1, int y1) {
		graphics.setClip(x, y, (x1 - x) + 1, (y1 - y) + 1);
	}

	public final void resetClip() {
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * color is a raw RGB value here, not a palette index; the previous colour is restored so the
	 * setDrawColor choice survives.
	 */
	public final void fillScreen(int color) {
		int prevColor = graphics.getColor();

		graphics.setColor(color);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setColor(prevColor);
	}

	/**
	 * Corners are inclusive and may come in any order: (5, 5, 2, 2) is swapped to (2, 2, 5, 5) and
	 * fills a 4 by 4 block.
	 */
	public final void fillRectNormalized(int x0, int y0, int x1, int y1) {
		int tmp;

		if (x0 > x1) {
			tmp = x0;
			x0 = x1;
			x1 = tmp;
		}
		if (y0 > y1) {
			tmp = y0;
			y0 = y1;
			y1 = tmp;
		}

		graphics.fillRect(x0, y0, (x1 - x0) + 1, (y1 - y0) + 1);
	}

	public final void drawRectNormalized(int x0, int y0, int x1, int y1) {
		int tmp;

		if (x0 > x1) {
			tmp = x0;
			x0 = x1;
			x1 = tmp;
		}
		if (y0 > y1) {
			tmp = y0;
			y0 = y1;
			y1 = tmp;
		}

		// drawRect already covers width+1 pixels, so no +1 is needed for the outline to match the
		// inclusive corners used by fillRectNormalized.
		graphics.drawRect(x0, y0, x1 - x0, y1 - y0);
	}

	public final void drawVLine(int x, int y0, int y1) {
		graphics.drawLine(x, y0, x, y1);
	}

	public final void drawHLine(int x0, int x1, int y) {
		graphics.drawLine(x0, y, x1, y);
	}

	public final void drawLine(int x0, int y0, int x1, int y1) {
		graphics.drawLine(x0, y0, x1, y1);
	}

	/**
	 * rx and ry are the radii around the centre (x, y); the bounding box is twice each radius.
	 */
	public final void fillCircle(int x, int y, int rx, int ry) {
		graphics.fillArc(x - rx, y - ry, rx << 1, ry << 1, 0, 360);
	}

	/**
	 * Fills only the first count entries; a count larger than the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void fillIntArray(int[] array, int value, int count) {
		for (int i = 0; i < count; i++) {
			array[i] = value;
		}
	}

	// fills hours (shifted by 9), minutes, seconds and milliseconds of the current time of day
	public static void readClockTime(int[] tmArray) {
		// currentTimeMillis counts from the epoch in UTC, so this modulo leaves the milliseconds
		// since midnight UTC.
		long mTime = System.currentTimeMillis() % 86400000L;

		// Example: 15:01:01.000 UTC gives hour (15 + 9) % 24 = 0, minute 1, second 1 and
		// millisecond 0.
		tmArray[0] = (int)((mTime / 3600000L + 9L) % 24L);
		mTime %= 3600000L;
		tmArray[1] = (int)(mTime / 60000L);
		mTime %= 60000L;
		tmArray[2] = (int)(mTime / 1000L);
		tmArray[3] = (int)(mTime % 1000L);
	}

	/**
	 * An interruption is ignored, so the call can return early without any sign of it.
	 */
	public final void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch(Exception e){
		}
	}

	/**
	 * The byte is sign-extended, so stored values above 127 come back negative.
	 */
	public static int readByte(byte[] data, int offset) {
		return data[offset];
	}

	// writes val as zero-terminated ASCII digits
	public static void intToDecimalBytes(byte[] buffer, int val) {
		int start = -1;
		int digit = 0;

		// Zero is written directly because the digit loops below skip leading zeros and would
		// write nothing for it.
		if (val == 0) {
			buffer[(++start)] = '0';
		} else if (val < 0) {
			val = -val;
			buffer[(++start)] = '-';
			int divisor;
			// Skips leading zeros; the loop ends after the divisor that gave the first non-zero
			// digit, because start then moves past the '-' at index 0.
			for (divisor = 1000000000; (divisor > 0) && (start == 0); divisor /= 10) {
				if ((digit = val / divisor) > 0) {
					buffer[(++start)] = (byte)(digit + '0');
				}
				val %= divisor;
			}
			// The remaining divisors write every digit, zeros included.
			for (; divisor > 0; divisor /= 10) {
				buffer[++start] = (byte)(val / divisor + '0');
				val %= divisor;
			}
		} else {
			int divisor;
			// Example: 305 skips divisors down to 1000, writes '3' at divisor 100 so start becomes
			// 0, then the second loop writes '0' and '5', and the terminator goes to index 3.
			for (divisor = 1000000000; (divisor > 0) && (start == -1); divisor /= 10) {
				if ((digit = val / divisor) > 0) {
					buffer[(++start)] = (byte)(digit + '0');
				}
				val %= divisor;
			}
			for (; divisor > 0; divisor /= 10) {
				buffer[++start] = (byte)(val / divisor + '0');
				val %= divisor;
			}
		}

		buffer[++start] = 0;
	}

	/**
	 * Raises negative angles in steps of 360 and reduces the rest modulo 360, then mirrors the 0
	 * to 90 table per quadrant: sin(120) reads entry 60 and sin(200) gives minus entry 20. Results
	 * are scaled by 100.
	 */
	public static int sin(int angle) {
		while (angle < 0) {
			angle += 360;
		}

		angle %= 360;
		if (angle <= 90) {
			return sinTableDegrees[angle];
		}

		if (angle <= 180) {
			return sinTableDegrees[(180 - angle)];
		}

		if (angle <= 270) {
			return -sinTableDegrees[(angle - 180)];
		}

		return -sinTableDegrees[(360 - angle)];
	}

	/**
	 * Shifts the angle by 90 degrees, so cos(0) reads sin(90), the last entry of the table.
	 */
	public final int cos(int angle) {
		return sin(angle + 90);
	}

	/**
	 * Returns a value from min up to max-1 when max > min, Integer.MIN_VALUE from the generator
	 * included.
	 */
	public final int randomRange(int min, int max) {
		int rand = random.nextInt();
		// Returning min here comes before any division, so equal bounds never divide by zero.
		if (min == max) {
			return min;
		}
		// The remainder is taken before the sign is dropped, so the offset is never negative.
		return rand > 0 ? rand % (max - min) + min : -(rand % (max - min)) + min;
	}

	public static int min(int a, int b) {
		if (a < b) {
			return a;
		}
		return b;
	}

	public static int max(int a, int b) {
		if (a < b) {
			return b;
		}
		return a;
	}

	public static int abs(int x) {
		if (x < 0) {
			return -x;
		}
		return x;
	}

	// rotates (x0, y0) around the origin and scales it by scaleTable[3] / 10
	public final void rotatePoint(int x0, int y0, int angle) {
		int dx = x0 - originX;
		int dy = y0 - originY;

		// The products are divided by 100 to undo the table scale before the scale factor is
		// applied, so small offsets lose precision. Example: origin 0, point (10, 0), angle 90 and
		// scale 10 give (0, 10).
		rotatedX = ((cos(angle) * dx - sin(angle) * dy) / 100 * scaleTable[3] / 10) + originX;
		rotatedY = ((sin(angle) * dx + cos(angle) * dy) / 100 * scaleTable[3] / 10) + originY;
	}

	// integer approximation of the euclidean distance
	public final int approximateDistance(int x0, int y0, int x1, int y1) {
		int dx = abs(x0 - x1);
		int dy = abs(y0 - y1);
		// Subtracts about 5/8 of the smaller axis from the sum of both. Example: dx 40 and dy 30
		// give 70 - (15 + 7 - 3) = 51, against an exact 50.
		return (dx + dy) - ((min(dx, dy) >> 1) + (min(dx, dy) >> 2) - (min(dx, dy) >> 3));
	}

	// each value is stored as two little-endian bytes in record 1
	private static void saveIntArray(int[] intArray, int count, String recordName) {
		RecordStore rs = null;
		try {
			byte[] rawData = new byte[count << 1];
			for(int i = 0;i < count;i++) {
				// Only the low 16 bits are kept: 300 is stored as 0x2C, then 0x01.
				rawData[i << 1] = (byte)(intArray[i] & 0xFF);
				rawData[(i << 1) + 1] = (byte)(intArray[i] >> 8 & 0xFF);
			}

			rs = RecordStore.openRecordStore(recordName, true);
			// An empty store gets its first record, which RMS numbers 1; later saves overwrite
			// that record in place.
			if (rs.getNumRecords() <= 0) {
				rs.addRecord(rawData, 0, rawData.length);
			} else {
				rs.setRecord(1, rawData, 0, rawData.length);
			}
		} catch (Exception e) {
		} finally {
			// If opening failed, rs is still null, and the inner catch absorbs the failed close.
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * High byte is sign-extended on read, so stored values from 0x8000 up come back negative.
	 * Entries past the record end read as 0, so a short record keeps its entries. Any exception,
	 * such as a missing record, resets and rewrites the save data.
	 */
	public final void loadIntArray(int[] intArray, int dataSize, String recordTag) {
		RecordStore rs = null;
		byte[] rawData = null;
		try {
			rs = RecordStore.openRecordStore(recordTag, true);
			rawData = rs.getRecord(1);
			// The store is closed before decoding because the record bytes are already in rawData.
			rs.closeRecordStore();
			for (int i = 0; i < dataSize; i++) {
				if ((rawData == null) || (rawData.length < ((i + 1) << 1))) {
					intArray[i] = 0;
				} else {
					// Example: the bytes 0x2C, 0x01 rebuild 300.
					intArray[i] = (rawData[(i << 1)] & 0xFF | rawData[((i << 1) + 1)] << 8);
				}
			}
		} catch (Exception e) {
			try {
				rs.closeRecordStore();
			} catch (Exception closeError) {
			}
			resetSaveData();
		}
	}

	/**
	 * Writes all 13 slots to the record store named c2sgp, the same name loadIntArray must be
	 * given to read them back.
	 */
	public final void writeSaveData() {
		saveIntArray(this.saveData, this.saveData.length, "c2sgp");
	}

	public final void resetSaveData() {
		fillIntArray(this.saveData, 0, 13);
		this.saveCursor = 0;
		// Sets bits 0 to 8 of slot 7, which leaves 511; saveCursor ends at 9 as a side effect.
		while (this.saveCursor < 9) {
			this.saveData[7] |= 1 << this.saveCursor;
			this.saveCursor += 1;
		}
		// Slot 8 set to 1 lets playTrack play music.
		this.saveData[8] = 1;
		this.phase = 0;
		this.saveIndex = 0;
		// unitLevels is reset here as well but is not part of saveData, so writeSaveData does not
		// store it.
		while (this.saveIndex < 10) {
			this.unitLevels[this.saveIndex] = 7;
			this.saveIndex += 1;
		}
		// saveIndex goes back to 0 after serving as the loop counter.
		this.saveIndex = 0;
		writeSaveData();
	}

	public final void loadStrings(String path) {
		DataInputStream d = null;
		try {
			d = new DataInputStream(getClass().getResourceAsStream(path));
			// Reads the strings in file order, each as length-prefixed modified UTF-8; if the file
			// ends early, the strings read so far are kept and the rest keep their old values.
			for (int i = 0; i < 78; i++) {
				strings[i] = d.readUTF();
			}
			return;
		} catch(Exception e) {
		} finally {
			try {
				d.close();
			} catch(Exception e) {
			}
		}
	}

	public final void showMenu() {
		gameState = 998;

		// Repaints with state 998 before wrapping starts.
		refresh();

		// Needs the chosen language's strings already loaded, because wrapStrings reads and then
		// clears entries 43 to 71.
		wrapStrings();
		noKeyIndex = -1;
		selectIndex1 = 1;
		selectIndex2 = 2;
		selectIndex3 = 3;
		selectIndex4 = 4;
	}

	// a language counts as available when its file can be read
	public final void detectLanguages() {
		for (int i = 0; i < languageFiles.length; i++) {
			try {
				InputStream in = getClass().getResourceAsStream(languageFiles[i]);
				// A missing file gives a null stream, and the NullPointerException from read skips
				// that file like any other read error.
				in.read();
				in.close();
			} catch(Exception e) {
				continue;
			}
			languageIds[languageCount] = i;
			languageCount += 1;
		}

		// With exactly one language, it is loaded and the menu is shown at once; with several or
		// none, no strings are loaded here.
		if (languageCount == 1) {
			loadStrings(languageFiles[languageIds[0]]);
			selectedLanguage = languageIds[0];
			showMenu();
		}
	}

	/**
	 * Lists the detected languages numbered from 1 over a grey smiling face, all starting at the
	 * same x, centred on the width of a sample label.
	 */
	public final void drawLanguageMenu(Graphics g) {
		String[] languageNames = {
				"English", "Deutsch", "Espa\u00f1ol", "Italiano", "Fran\u00e7ais", "English"
		};

		clearScreen(g, 0xffffff);

		// Example for a screen 176 pixels wide: thickness 15, eyes 17 by 20, and a half disc 116
		// pixels across.
		int smileThickness = screenWidth > 128 ? 15 : 10;
		int eyeHeight = smileThickness + 5;
		int eyeWidth = smileThickness + 2;
		int mouthWidth = screenWidth / 3 * 2;
		int mouthHeight = screenWidth / 3 * 2;
		int mouthY = (screenHeight - mouthHeight - eyeHeight) >> 1;
		int mouthX = (screenWidth - mouthWidth) >> 1;
		g.setColor(0xc8c8c8);
		// Start 180 with extent 180 fills the lower half of the circle, the grey base of the
		// smile.
		g.fillArc(mouthX, mouthY, mouthWidth, mouthWidth, 180, 180);
		// Blocks of twice the thickness, centred on the left and right ends of the half disc's top
		// edge.
		g.fillRect(mouthX - smileThickness, mouthY + (mouthHeight >> 1) - smileThickness, smileThickness << 1, smileThickness);
		g.fillRect(mouthX - smileThickness + mouthWidth, mouthY + (mouthHeight >> 1) - smileThickness, smileThickness << 1, smileThickness);
		g.fillArc(mouthX + (((mouthHeight >> 1) - eyeWidth) >> 1) + smileThickness, mouthY
				+ (mouthHeight >> 1) - eyeHeight - smileThickness, eyeWidth, eyeHeight, 360, 360);

		g.fillArc(mouthX - smileThickness + mouthWidth
				- (((mouthHeight >> 1) - eyeWidth) >> 1) - smileThickness, mouthY
				+ (mouthHeight >> 1) - eyeHeight - smileThickness, eyeWidth, eyeHeight, 360, 360);
		// A white half disc inset by the thickness hollows the grey one into a band.
		g.setColor(0xffffff);
		g.fillArc(mouthX + smileThickness, mouthY + smileThickness, mouthWidth
				- (smileThickness << 1), mouthWidth - (smileThickness << 1), 180, 180);
		// The block height uses the plain line height, while the rows below advance by the bold
		// line height.
		int totalLangHeight = (plainLineHeight + 2) * languageCount;
		int langY = (screenHeight - totalLangHeight) >> 1;

		g.setColor(0);

		g.setFont(fontBold);
		for (int i = 0; i < languageCount; i++) {
			String label = new StringBuffer().append(i + 1).append(". ").append(languageNames[languageIds[i]]).toString();
			g.drawString(label, (screenWidth - fontBold.stringWidth("2. Deutsch")) >> 1, langY
					+ i * (boldLineHeight + 2), Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Wraps the about text, help and strings 43 to 69, then sets each source string to null. After that
	 * the originals are gone, so this must run only once per loaded language. Entries 18 and above
	 * are wrapped to a fixed width of 100.
	 */
	private void wrapStrings() {
		loadProgress = 1;
		refresh();

		wrappedAbout = wrapText(currentFont, strings[71], screenWidth - 10);
		textLines = wrappedAbout.length;
		// Lines per page: the screen height minus a title line and 16 pixels, minus 12 pixels or
		// the small font height if that is larger, divided by lineSpacing.
		linesPerPage = ((screenHeight - (lineHeight + 16))
				- (smallLineHeight > 12 ? smallLineHeight : 12)) / lineSpacing;
		strings[71] = null;

		wrappedHelp = wrapText(currentFont, strings[70], screenWidth - 10);
		strings[70] = null;

		for (int i = 0; i < 27; i++) {
			int wrapWidth;
			if (i < 18) {
				wrapWidth = screenWidth - 10;
			} else {
				wrapWidth = 100;
			}
			wrappedTexts[i] = wrapText(currentFont, strings[(43 + i)], wrapWidth);
			strings[(43 + i)] = null;
		}

		loadProgress = 1;
		refresh();
	}

	// splits text into lines no wider than wrapWidth; '&' forces a line break, '~' marks a break point
	private static String[] wrapText(Font font, String text, int wrapWidth) {
		int textLength = text.length();
		// Estimates ten lines for each full wrap width the text spans, at least 10; the array
		// doubles below when it fills.
		int maxLines = (font.stringWidth(text) / wrapWidth) * 10;

		if (maxLines < 10) {
			maxLines = 10;
		}

		String[] lines = new String[maxLines];

		int forceBreak = 0;
		int lineCount = 0;
		int lineStart = 0;
		int breakPos = 0;
		int nextBreak = 0;
		// With no '&', ampPos points at the text end, which also makes the last piece break out as
		// a line when the scan reaches the end.
		int ampPos = text.indexOf('&');
		if (-1 == ampPos) {
			ampPos = textLength;
		}
		do {
			// breakPos becomes the next space or '~', whichever comes first, or the text end.
			int tildePos = text.indexOf("~", breakPos + 1);
			breakPos = text.indexOf(' ', breakPos + 1);
			if (-1 == breakPos) {
				breakPos = textLength;
			}
			if (tildePos != -1 && tildePos < breakPos) {
				breakPos = tildePos;
			}

			if (-1 != breakPos) {
				// nextBreak looks one candidate further, also stopping at an earlier '&', to test
				// whether the next word still fits on the line.
				int nextTilde = text.indexOf("~", breakPos + 1);
				nextBreak = text.indexOf(' ', breakPos + 1);
				if (-1 == nextBreak) {
					nextBreak = textLength;
				}
				if (nextTilde != -1 && nextTilde < nextBreak) {
					nextBreak = nextTilde;
				}
				int nextAmp;
				if (ampPos != textLength && (nextAmp = text.indexOf('&', breakPos + 1)) < nextBreak) {
					nextBreak = nextAmp;
				}
			}
			// Reaching an '&' forces a break there; once no '&' is left, ampPos equals the text
			// length, so the final piece is also emitted as a line.
			if (ampPos <= breakPos) {
				forceBreak = 1;
				breakPos = ampPos;
				ampPos = text.indexOf('&', ampPos + 1);
				if (-1 == ampPos) {
					ampPos = textLength;
				}
			}
			// Trace with "aa bb cc" where only "aa bb" fits: the first pass fits and emits
			// nothing, the second finds "aa bb cc" too wide and emits "aa bb", and the third
			// reaches the text end and emits "cc" through the forced break.
			if ((1 == forceBreak)
					|| (wrapWidth < font.substringWidth(text, lineStart, nextBreak - lineStart))) {
				forceBreak = 0;
				// A single word wider than the line is cut one character at a time until it is at
				// least 10 pixels narrower than wrapWidth; breakPos then moves back one more step
				// so the increment below restarts exactly at the cut.
				if (wrapWidth < font.substringWidth(text, lineStart, breakPos - lineStart)) {
					do {
						breakPos--;
					} while (wrapWidth - 10 < font.substringWidth(
							text, lineStart, breakPos - lineStart));
					lines[lineCount] = text.substring(lineStart, breakPos);
					breakPos--;
				} else {
					lines[lineCount] = text.substring(lineStart, breakPos);
					int tildeIdx;
					// Only the first '~' in a line is removed, because it marks a break point and
					// is not text.
					if (-1 != (tildeIdx = lines[lineCount].indexOf('~'))) {
						lines[lineCount] = new StringBuffer().append(lines[lineCount].substring(0, tildeIdx)).append(lines[lineCount]
								.substring(tildeIdx + 1)).toString();
					}
				}
				lineCount++;
				// When the array is full, it is doubled and the lines are copied over.
				if (lineCount >= maxLines) {
					String[] tmp = new String[maxLines];
					System.arraycopy(lines, 0, tmp, 0, maxLines);
					maxLines *= 2;
					lines = new String[maxLines];
					System.arraycopy(tmp, 0, lines, 0, tmp.length);
				}
				// Skips the space, '~' or '&' at the break, so the next line starts after it.
				breakPos++;
				lineStart = breakPos;
			}
		} while (breakPos < textLength);
		// Trims the array to the real line count.
		String[] result = new String[lineCount];
		System.arraycopy(lines, 0, result, 0, lineCount);
		return result;
	}

	/**
	 * Resets the clip to the full screen first, so a leftover clip cannot cut the fill.
	 */
	private void clearScreen(Graphics g, int color) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(color);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Takes indexes into strings; passing noKeyIndex for a side leaves that side empty.
	 */
	public final void setSoftKeys(int leftKeyIndex, int rightKeyIndex) {
		leftSoftKeyIndex = leftKeyIndex;
		rightSoftKeyIndex = rightKeyIndex;
	}

	public final void drawSoftKeys(Graphics g, int color) {
		g.setColor(color);
		// The band starts at screenHeight and is softKeyHeight tall, so it lies below the area
		// that the other helpers clear and clip to.
		g.fillRect(0, screenHeight, screenWidth, softKeyHeight);

		// Labels are black only when the band has no height and gameState is neither 19 nor 14;
		// otherwise they are white.
		if ((softKeyHeight == 0) && (gameState != 19) && (gameState != 14)) {
			g.setColor(0);
		} else {
			g.setColor(0xffffff);
		}
		g.setFont(fontSmall);
		if (leftSoftKeyIndex != noKeyIndex) {
			g.drawString(strings[leftSoftKeyIndex], 2, screenHeight, Graphics.TOP | Graphics.LEFT);
		}

		if (rightSoftKeyIndex != noKeyIndex) {
			g.drawString(strings[rightSoftKeyIndex], screenWidth - 2, screenHeight, Graphics.TOP | Graphics.RIGHT);
		}
	}

	/**
	 * Empty here; because the class is abstract, a subclass can override paint and run.
	 */
	public void paint(Graphics g) {
	}

	public void run() {}
}
