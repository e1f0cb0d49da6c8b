import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text in the games, drawn with the phone's font
 */
public final class GameFont {
	public int height = 0;

	private Font font = null;

	public GameFont(Font font) {
		this.font = font;

		this.height = font.getHeight();
	}

	public final int stringWidth(String text) {
		return this.font.stringWidth(text);
	}

	/**
	 * Draw text with its top left corner at x, y
	 */
	public final void drawString(Graphics g, String text, int x, int y) {
		g.setFont(this.font);

		g.setColor(0x000000);

		g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * @return the text with a line break between words wherever the line would be wider than
	 *         width; the line breaks already there stay, and a longer word gets a line of its own
	 */
	public final String wrap(String text, int width) {
		StringBuffer wrapped = new StringBuffer();

		String lines[] = StringUtil.split("\n", text);

		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				wrapped.append('\n');
			}

			String words[] = StringUtil.split(" ", lines[i]);

			String line = words[0];

			for (int j = 1; j < words.length; j++) {
				if (this.stringWidth(line + " " + words[j]) <= width) {
					line = line + " " + words[j];
				} else {
					wrapped.append(line).append('\n');

					line = words[j];
				}
			}

			wrapped.append(line);
		}

		return wrapped.toString();
	}
}
