import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the game objects once and shows the main menu, from which the exercise
 * game is started.
 */
public final class MobilePet extends MIDlet implements CommandListener {
	private GameUtil util = null;

	private Inventory inventory = null;

	private StrengthGameCanvas strengthGame = null;

	private List mainMenu = null;

	protected void startApp() {
		// A resumed MIDlet keeps what it built and the screen it was on.
		if (this.util != null) {
			return;
		}

		this.util = new GameUtil(this);

		this.inventory = new Inventory();

		this.strengthGame = new StrengthGameCanvas(this, this.inventory, this.util);

		this.strengthGame.background = new Background(this.util, this.strengthGame);

		this.mainMenu = new List("Mobile Pet", List.IMPLICIT);

		this.mainMenu.append("Exercise", null);

		this.mainMenu.setCommandListener(this);

		this.showMainMenu();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	/**
	 * Show the main menu and free the game's images
	 */
	public final void showMainMenu() {
		Display.getDisplay(this).setCurrent(this.mainMenu);

		// The images are freed once the menu is shown, as a paint of the canvas may still be queued.
		Display.getDisplay(this).callSerially(new Runnable() {
			public void run() {
				if (!MobilePet.this.strengthGame.isPurged()) {
					MobilePet.this.strengthGame.purgeResources();
				}
			}
		});
	}

	public final void commandAction(Command command, Displayable displayable) {
		// The menu's only entry is the exercise.
		if (command == List.SELECT_COMMAND) {
			if (this.strengthGame.isPurged()) {
				this.strengthGame.loadResources();
			}

			// start comes first: paint needs the obstacles that reset makes
			this.strengthGame.start();

			Display.getDisplay(this).setCurrent(this.strengthGame);
		}
	}
}
