import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Settings, images, sounds, text and random numbers shared by the games.
 */
public final class GameUtil {
	/**
	 * Settings from the suite's JAD or manifest, "true" to turn on
	 */
	public boolean debug = false;

	public boolean forceGc = false;

	public boolean altSoftKeys = false;

	public Image titleImage = null;

	public GameFont font = null;

	private Random randomGenerator = new Random();

	public GameUtil(MIDlet midlet) {
		this.debug = "true".equals(midlet.getAppProperty("debug"));

		this.forceGc = "true".equals(midlet.getAppProperty("forceGc"));

		this.altSoftKeys = "true".equals(midlet.getAppProperty("altSoftKeys"));

		this.titleImage = this.loadImage("/title.png");

		this.font = new GameFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
	}

	/**
	 * Print a message, ending the line when newLine is set
	 */
	public final void log(String message, boolean newLine) {
		if (newLine) {
			System.out.println(message);
		} else {
			System.out.print(message);
		}
	}

	/**
	 * @return the image at path in the suite's resources, null when it can't be read
	 */
	public final Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException exception) {
			this.log("GameUtil.loadImage(" + path + "): " + exception, true);

			return null;
		}
	}

	/**
	 * Play the WAV resource of that name; a phone with no sound plays nothing and the game goes on
	 */
	public final void playSound(String name) {
		try {
			Player player = Manager.createPlayer(this.getClass().getResourceAsStream("/" + name + ".wav"), "audio/x-wav");

			player.start();
		} catch (Exception exception) {
			this.log("GameUtil.playSound(" + name + "): " + exception, true);
		}
	}

	/**
	 * @return a number from 0 to n - 1
	 */
	public final int random(int n) {
		return this.randomGenerator.nextInt(n);
	}

	/**
	 * Write the label at the left soft key's corner, bottom left
	 */
	public final void drawSoftKey(Graphics g, Canvas canvas, String label) {
		this.font.drawString(g, label, 3, canvas.getHeight() - this.font.height - 3);
	}
}
