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
		this.softKeyHeight = this.smallLineHeight;
		this.screenHeight = getHeight() - this.softKeyHeight;
		this.random = new Random();
		this.started = true;
		this.thread = new Thread(this);
		this.thread.start();
	}

	/**
	 * A tick about every 50 ms while started; every 20 ticks (about once a second) trackTimer,
	 * which playTrack sets, counts down.
	 */
	public void run() {
		loadIntArray(saveData, 13, "c2sgp");
		loadResources();
		detectLanguages();

		while (this.started) {
			this.tickCount += 1;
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

		if (inLanguageList()) {
			drawLanguageMenu(g);
		} else if (gameState == -999) {
			fillScreen(0xffffff);
			graphics.setColor(0);
			drawRectNormalized(10, (screenHeight >> 1) - 5, screenWidth - 11, (screenHeight >> 1) + 5);
			fillRectNormalized(12, (screenHeight >> 1) - 3, 12 + (screenWidth - 25) * loadProgress / 10, (screenHeight >> 1) + 3);
		}
	}

	/**
	 * In the language list, number key n from 1 to languageCount picks the n-th language found.
	 */
	protected void keyPressed(int key) {
		if (inLanguageList()) {
			int n = key - KEY_NUM0;
			if ((n >= 1) && (n <= languageCount)) {
				loadStrings(languageFiles[languageIds[n - 1]]);
				selectedLanguage = languageIds[n - 1];
				showMenu();
			}
		}
	}

	// Midlet.pauseApp calls this too
	protected void hideNotify() {
		silence();
	}
}
