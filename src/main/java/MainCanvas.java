import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The canvas that Midlet shows: its thread loads the save and the resources, offers the
 * languages and then ticks until the MIDlet exits.
 */
public class MainCanvas extends GameCanvas {

	public MainCanvas(Midlet midlet) {
		this.midlet = midlet;
		this.display = Display.getDisplay(midlet);
		setFullScreenMode(true);
		this.screenWidth = getWidth();
		// The soft-key strip takes one small line at the bottom, so softKeyHeight must be set
		// before screenHeight subtracts it.
		this.softKeyHeight = this.smallLineHeight;
		this.screenHeight = getHeight() - this.softKeyHeight;
		this.random = new Random();
		// Set before the thread starts, otherwise run would find it false after loading and end at
		// once.
		this.started = true;
		this.thread = new Thread(this);
		this.thread.start();
	}

	/**
	 * A tick about every 50 ms while started; every 20 ticks (about once a second) trackTimer,
	 * which playTrack sets, counts down.
	 */
	public void run() {
		// The save is read first: playTrack and the Sound entry depend on saveData[8].
		loadIntArray(saveData, saveData.length, "c2sgp");
		loadResources();
		detectLanguages();
		if (gameState == 998) {
			playTrack(0);
		}

		while (this.started) {
			this.tickCount += 1;
			// The timer drops on ticks 20, 40, 60 and so on, so a trackTimer of 3 runs out after
			// about 3 seconds.
			if ((this.tickCount % 20 == 0) && (this.trackTimer > 0)) {
				this.trackTimer -= 1;
			}
			refresh();
			sleep(50);
		}
	}

	// the language list is up once loading is done and more than one language was found
	private boolean inLanguageList() {
		return (gameState == -999) && (loadProgress == 10) && (languageCount > 1);
	}

	public void paint(Graphics g) {
		graphics = g;

		if (gameState == 998) {
			drawMenu(g);
		} else if ((gameState == 996) || (gameState == 997)) {
			drawPages(g);
		} else if (inLanguageList()) {
			drawLanguageMenu(g);
		} else if (gameState == -999) {
			fillScreen(0xffffff);
			setDrawColor(3);
			drawRectNormalized(10, (screenHeight >> 1) - 5, screenWidth - 11, (screenHeight >> 1) + 5);
			// Example with screenWidth 176: the outline spans x 10 to 165 and the full bar ends at
			// 12 + 151 = 163. Multiplying before dividing keeps the partial steps.
			fillRectNormalized(12, (screenHeight >> 1) - 3, 12 + (screenWidth - 25) * loadProgress / 10, (screenHeight >> 1) + 3);
		}
	}

	/**
	 * The menu entries strings[selectIndex1] to strings[selectIndex4], the one at menuCursor white
	 * on black; the third one, Sound, is followed by On or Off.
	 */
	private void drawMenu(Graphics g) {
		int[] entries = {selectIndex1, selectIndex2, selectIndex3, selectIndex4};
		// This centres the four rows. With screenHeight 200 and lineSpacing 16, 4 rows of 20 give
		// a top of 60.
		int top = (screenHeight - (entries.length * (lineSpacing + 4))) >> 1;

		fillScreen(0xffffff);
		g.setFont(currentFont);
		for (int i = 0; i < entries.length; i++) {
			String label = strings[entries[i]];
			if (i == 2) {
				label = new StringBuffer().append(label).append(" ").append(strings[saveData[8] != 0 ? 7 : 8]).toString();
			}
			int y = top + i * (lineSpacing + 4);
			if (i == menuCursor) {
				setDrawColor(3);
				fillRectNormalized(10, y - 2, screenWidth - 11, y + lineHeight + 1);
				setTextStyle(0, 1);
			} else {
				setTextStyle(3, 1);
			}
			drawText(screenWidth >> 1, y, label);
		}
		setSoftKeys(5, noKeyIndex);
		drawSoftKeys(g, 0);
	}

	/**
	 * Help (996) shows wrappedHelp under its name; About (997) shows aboutImage, then wrappedAbout.
	 * Either shows linesPerPage lines from menuTop.
	 */
	private void drawPages(Graphics g) {
		String[] lines = (gameState == 996) ? wrappedHelp : wrappedAbout;
		int lineCount = (gameState == 996) ? wrappedHelp.length : textLines;

		fillScreen(0xffffff);
		g.setFont(currentFont);
		setTextStyle(3, 1);
		if (gameState == 996) {
			drawText(screenWidth >> 1, 8, strings[selectIndex1]);
		} else if (aboutImage != null) {
			g.drawImage(aboutImage, screenWidth >> 1, 4, Graphics.HCENTER | Graphics.TOP);
		}
		setTextStyle(3, 0);
		// The loop stops at lineCount, so the last page may be short.
		for (int i = menuTop; (i < lineCount) && (i < menuTop + linesPerPage); i++) {
			drawText(5, lineHeight + 16 + (i - menuTop) * lineSpacing, lines[i]);
		}
		setSoftKeys(noKeyIndex, 6);
		drawSoftKeys(g, 0);
	}

	/**
	 * In the language list, number key n from 1 to languageCount picks the n-th language found.
	 */
	protected void keyPressed(int key) {
		if (inLanguageList()) {
			// Digit key codes run on from KEY_NUM0. Every other key falls outside 1 to
			// languageCount and is swallowed by the return.
			int n = key - KEY_NUM0;
			if ((n >= 1) && (n <= languageCount)) {
				// The strings load before showMenu so the menu is drawn in the new language.
				loadStrings(languageFiles[languageIds[n - 1]]);
				selectedLanguage = languageIds[n - 1];
				showMenu();
				playTrack(0);
			}
			return;
		}

		int action = getGameAction(key);
		if (gameState == 998) {
			if (action == UP) {
				// Adding 3 instead of subtracting 1 steps up and wraps from 0 to 3 without a
				// negative remainder.
				menuCursor = (menuCursor + 3) % 4;
			} else if (action == DOWN) {
				menuCursor = (menuCursor + 1) % 4;
			} else if ((action == FIRE) || (key == -6)) {
				openMenuEntry();
			}
		} else if ((gameState == 996) || (gameState == 997)) {
			int lineCount = (gameState == 996) ? wrappedHelp.length : textLines;
			if ((action == UP) && (menuTop > 0)) {
				// menuTop moves by whole pages from 0, so it stays a multiple of linesPerPage and
				// never goes below 0 or past the last page.
				menuTop -= linesPerPage;
			} else if ((action == DOWN) && (menuTop + linesPerPage < lineCount)) {
				menuTop += linesPerPage;
			} else if (key == -7) {
				// back to the menu as it was: showMenu would wrap the nulled strings again
				gameState = 998;
			}
		}
	}

	// Help, About, Sound (music on or off, saved) and Exit
	private void openMenuEntry() {
		switch (menuCursor) {
		case 0:
			gameState = 996;
			menuTop = 0;
			break;
		case 1:
			gameState = 997;
			menuTop = 0;
			break;
		case 2:
			// Any nonzero value turns into 0.
			saveData[8] = (saveData[8] == 0) ? 1 : 0;
			// The flag is flipped and saved before playTrack, because with saveData[8] at 0
			// playTrack starts nothing.
			writeSaveData();
			if (saveData[8] == 0) {
				silence();
			} else {
				playTrack(0);
			}
			break;
		default:
			silence();
			// The run loop ends after its current tick.
			started = false;
			midlet.notifyDestroyed();
		}
	}

	// Midlet.pauseApp calls this too
	protected void hideNotify() {
		silence();
	}
}
