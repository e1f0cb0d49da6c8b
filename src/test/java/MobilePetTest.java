/*
 * Drives the whole suite in a headless MicroEmulator, pressing keys and choosing the menu entry as
 * a user would, and reads or sets the private fields of the MIDlet, canvas and inventory by
 * reflection to check and steer the game. The static fields are filled once by startMidlet and
 * shared by every test, so inventory totals carry from one test to the next and tests compare
 * against values read at their start. After each test, backToMenu returns to the main menu, so
 * every test can begin with chooseExercise.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The suite runs headless in MicroEmulator, reached from its main menu as a user does.
 */
public class MobilePetTest {
	private static MobilePet midlet;

	private static StrengthGameCanvas game;

	private static Inventory inventory;

	private static GameUtil util;

	@BeforeClass
	public static void startMidlet() throws Exception {
		// Records are kept in memory and the suite's classes come from the system class loader, so
		// the test and the MIDlet see the same classes and their fields can be cast.
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "MobilePet" });
		midlet = (MobilePet) MIDletBridge.getCurrentMIDlet();
		// The objects are read only once the menu shows, as startApp builds them before showing
		// it.
		waitFor(() -> current() instanceof List);
		game = (StrengthGameCanvas) get(midlet, "strengthGame");
		inventory = (Inventory) get(midlet, "inventory");
		util = (GameUtil) get(midlet, "util");
	}

	@After
	public void backToMenu() throws Exception {
		// Reset first, so that -6 below is read with the default soft keys even after a test that
		// turned the other layout on.
		util.altSoftKeys = false;
		if (current() == game) {
			game.keyPressed(-6);
		}
		waitFor(() -> current() instanceof List);
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/**
	 * Polls every 10 ms for at most 500 tries, about five seconds, then fails if the condition
	 * still does not hold.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * setAccessible lets the tests reach private fields; only fields declared on the owner's own
	 * class are found.
	 */
	static Field field(Object owner, String name) throws NoSuchFieldException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	static Object get(Object owner, String name) {
		try {
			return field(owner, name).get(owner);
		} catch (ReflectiveOperationException exception) {
			throw new AssertionError(exception);
		}
	}

	static int getInt(Object owner, String name) {
		return ((Integer) get(owner, name)).intValue();
	}

	static void set(Object owner, String name, Object value) throws Exception {
		field(owner, name).set(owner, value);
	}

	/** One obstacle (0 a hurdle, 1 a tunnel) at x, the others far off. */
	static void obstacleAt(int x, int type) throws Exception {
		set(game, "obstacles", new int[][] { { x, type }, { 5000, 0 }, { 5000, 0 }, { 5000, 0 }, { 5000, 0 } });
	}

	/**
	 * The x of the first obstacle, the one that obstacleAt places.
	 */
	static int obstacleX() {
		return ((int[][]) get(game, "obstacles"))[0][0];
	}

	/** The text that one paint of the game writes, a line each. */
	static String paintedText() {
		StringBuffer text = new StringBuffer();
		// The Graphics records each string drawn and ignores all other drawing, so the text can be
		// checked without a screen.
		game.paint(new Graphics() {
			public void drawString(String s, int x, int y, int anchor) {
				text.append(s).append('\n');
			}

			public void drawImage(Image image, int x, int y, int anchor) {
			}

			public void setClip(int x, int y, int width, int height) {
			}

			public void setColor(int color) {
			}

			public void setFont(Font font) {
			}

			public void fillRect(int x, int y, int width, int height) {
			}
		});
		return text.toString();
	}

	static void finish() throws Exception {
		set(game, "distance", getInt(game, "targetDistance") - 1);
		// Setting the distance one short of the target leaves the game's own ticks to reach it and
		// change to the over screen, state 2.
		waitFor(() -> getInt(game, "state") == 2);
	}

	/** The select key on the main menu, as the user chooses the exercise. */
	static void chooseExercise() throws Exception {
		// The key goes to the display, not the canvas, so the menu's select command runs as on a
		// phone.
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(-5);
		waitFor(() -> current() == game);
	}

	@Test
	public void menuStartsTheExercise() throws Exception {
		List menu = (List) current();
		assertEquals("Exercise", menu.getString(0));
		chooseExercise();
		assertFalse(game.isPurged());
		assertEquals(0, get(game, "state"));
		// Key 53 is the number 5 key, which the test expects to start the run.
		game.keyPressed(53);
		assertEquals(1, get(game, "state"));
	}

	@Test
	public void runGrowsDistanceAndSpeedWithTheTicks() throws Exception {
		chooseExercise();
		game.keyPressed(53);
		waitFor(() -> getInt(game, "tick") >= 10);
		int distance = getInt(game, "distance");
		// The bounds fit a speed that grows by one each tick from zero and a distance that adds
		// it: after ten ticks, 0 + 1 + ... + 9 = 45.
		assertTrue(getInt(game, "speed") >= 10 && distance >= 45);
		waitFor(() -> getInt(game, "tick") >= 12);
		assertTrue(getInt(game, "distance") > distance);
	}

	@Test
	public void upJumpsHurdlesAndDownDucksUnderTunnels() throws Exception {
		chooseExercise();
		game.keyPressed(53);
		int down = game.getKeyCode(Canvas.DOWN);
		game.keyPressed(game.getKeyCode(Canvas.UP));
		game.keyPressed(down);
		// Down pressed while the jump is still going must not start a duck.
		assertFalse((Boolean) get(game, "ducking"));
		obstacleAt(40, 0);
		// A jump timer of -1 means the jump has ended; the hurdle placed at 40 during it must not
		// count as a hit.
		waitFor(() -> getInt(game, "jumpTimer") == -1);
		game.keyPressed(down);
		assertTrue((Boolean) get(game, "ducking"));
		obstacleAt(-60, 1);
		// Below -94 the tunnel has passed the kitten, so hits still at 0 shows that ducking avoids
		// it.
		waitFor(() -> obstacleX() < -94);
		assertEquals(0, getInt(game, "hits"));
		game.keyReleased(down);
		assertFalse((Boolean) get(game, "ducking"));
	}

	@Test
	public void hitStopsTheKittenAndCountsOnceWhileItFlashes() throws Exception {
		chooseExercise();
		game.keyPressed(53);
		waitFor(() -> getInt(game, "tick") >= 5);
		obstacleAt(40, 0);
		waitFor(() -> (Boolean) get(game, "showNegative"));
		assertEquals(1, getInt(game, "hits"));
		assertTrue(getInt(game, "speed") < 3);
		// The hurdle keeps touching the kitten while it moves past, yet the count stays at one.
		waitFor(() -> obstacleX() < 10);
		assertEquals(1, getInt(game, "hits"));
	}

	@Test
	public void reachingTheTargetShowsTheGradeAndTheMoney() throws Exception {
		chooseExercise();
		game.keyPressed(53);
		set(game, "hits", 1);
		finish();
		String text = paintedText();
		// One hit gives "Very Good!" and pays 500 - 70 * 1 = 430.
		assertTrue(text, text.contains("Exercise Over!\n") && text.contains("\"Very Good!\"\n") && text.contains("430\n"));
	}

	@Test
	public void onlyTheLeftSoftKeyOnTheOverScreenPays() throws Exception {
		int training = getInt(inventory, "training");
		int money = getInt(inventory, "money");
		chooseExercise();
		// The right soft key on the start screen neither starts the run nor leaves it.
		game.keyPressed(-7);
		assertEquals(0, getInt(game, "state"));
		game.keyPressed(-6);
		waitFor(() -> current() instanceof List);
		chooseExercise();
		game.keyPressed(53);
		game.keyPressed(-6);
		waitFor(() -> current() instanceof List);
		assertEquals(training, getInt(inventory, "training"));
		assertEquals(money, getInt(inventory, "money"));

		// With this setting the start and leave keys use other codes: -6 now starts the run, and
		// -21 leaves the over screen and pays.
		util.altSoftKeys = true;
		chooseExercise();
		game.keyPressed(22);
		assertEquals(0, getInt(game, "state"));
		game.keyPressed(-6);
		assertEquals(1, getInt(game, "state"));
		set(game, "state", 2);
		game.keyPressed(-7);
		paintedText();
		game.keyPressed(-21);
		waitFor(() -> current() instanceof List);
		assertEquals(training + 100, getInt(inventory, "training"));
		assertEquals(money + 500, getInt(inventory, "money"));
	}

	@Test
	public void gradesAndPayAgreeAtEachThreshold() throws Exception {
		String[] grades = { "Perfect Run!", "Very Good!", "Not bad!", "Not bad!", "Could do better", "Could do better",
				"Needs Practice", "Needs Practice", "Oh dear!" };
		// Training paid for hits 0 to 8, in step with the grades above.
		int[] training = { 100, 80, 60, 60, 50, 50, 40, 40, 30 };
		for (int hits = 0; hits <= 8; hits++) {
			chooseExercise();
			set(game, "hits", hits);
			set(game, "state", 2);
			assertTrue(paintedText().contains("\"" + grades[hits] + "\"\n"));
			int trained = getInt(inventory, "training");
			int money = getInt(inventory, "money");
			game.keyPressed(-6);
			assertEquals(trained + training[hits], getInt(inventory, "training"));
			// Money falls by 70 a hit from 500 and stops at zero: 8 hits give 500 - 560 = -60,
			// paid as 0.
			assertEquals(money + Math.max(0, 500 - 70 * hits), getInt(inventory, "money"));
			waitFor(() -> current() instanceof List);
		}
	}

	@Test
	public void runningShoesHalveTheSpeedAtAHitAndTheHitsAtTheFinish() throws Exception {
		Hashtable items = (Hashtable) get(inventory, "items");
		items.put("running shoes", new Integer(1));
		try {
			chooseExercise();
			game.keyPressed(53);
			set(game, "speed", 300);
			obstacleAt(40, 0);
			waitFor(() -> getInt(game, "hits") == 1);
			int speed = getInt(game, "speed");
			// A hit at speed 300 must leave about 150; the few points above it allow ticks between
			// the hit and the read.
			assertTrue("speed " + speed, speed >= 150 && speed < 160);
			finish();
			// The hits are halved at the finish, with 1 / 2 = 0 in integer division.
			assertEquals(0, getInt(game, "hits"));
		} finally {
			items.remove("running shoes");
		}
	}

	@Test
	public void leavingFreesTheImagesAndEndsTheThread() throws Exception {
		chooseExercise();
		game.keyPressed(53);
		waitFor(() -> getInt(game, "tick") > 0);
		Thread thread = (Thread) get(game, "gameThread");
		game.keyPressed(-6);
		// The images are freed only once the menu is shown, through callSerially, hence the wait.
		waitFor(game::isPurged);
		thread.join(1000);
		assertFalse(thread.isAlive());
		chooseExercise();
		assertFalse(game.isPurged());
		assertEquals(0, getInt(game, "state"));
		assertEquals(0, getInt(game, "distance"));
		// Choosing the exercise again reloads the images and starts a fresh thread and run from
		// distance zero.
		assertTrue(((Thread) get(game, "gameThread")).isAlive());
	}

	@Test
	public void helpTextWrapsToThePanel() throws Exception {
		int width = util.font.stringWidth("Make your kitten");
		// The width fits exactly "Make your kitten"; the long word must still get a line of its
		// own, and the line break in the text is kept.
		String wrapped = util.font.wrap("Make your kitten grow strong\nPress Supercalifragilisticexpialidocious up", width);
		assertArrayEquals(new String[] { "Make your kitten", "grow strong", "Press", "Supercalifragilisticexpialidocious", "up" },
				StringUtil.split("\n", wrapped));
		// Separators at either end or side by side give empty pieces, so five pieces come back.
		assertArrayEquals(new String[] { "", "a", "", "b", "" }, StringUtil.split(",", ",a,,b,"));
	}
}
