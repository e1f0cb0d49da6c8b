import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The environment behind the grass: the sky and a layer of clouds drifting left
 */
public final class Background {
	private Canvas canvas = null;

	private Image cloudImage = null;

	private int cloudOffset = 0;

	public Background(GameUtil util, Canvas canvas) {
		this.canvas = canvas;

		this.cloudImage = util.loadImage("/clouds.png");
	}

	/**
	 * Move the clouds one pixel, wrapping at the image's width
	 */
	public final void update() {
		this.cloudOffset = this.cloudOffset + 1;

		if (this.cloudOffset >= this.cloudImage.getWidth()) {
			this.cloudOffset = 0;
		}
	}

	public final void draw(Graphics g) {
		g.setColor(0x99ccff);

		g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());

		// Drawn twice, as the canvas draws its grass, so the layer covers a screen no wider than it.
		g.drawImage(this.cloudImage, -this.cloudOffset, 20, Graphics.LEFT | Graphics.TOP);

		g.drawImage(this.cloudImage, this.cloudImage.getWidth() - this.cloudOffset, 20, Graphics.LEFT | Graphics.TOP);
	}
}
