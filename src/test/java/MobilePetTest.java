import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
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

	@BeforeClass
	public static void startMidlet() throws Exception {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "MobilePet" });
		midlet = (MobilePet) MIDletBridge.getCurrentMIDlet();
		waitFor(() -> current() instanceof List);
		game = (StrengthGameCanvas) get(midlet, "strengthGame");
	}

	@After
	public void backToMenu() throws Exception {
		if (current() == game) {
			game.keyPressed(-6);
		}
		waitFor(() -> current() instanceof List);
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	static Object get(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The select key on the main menu, as the user chooses the exercise. */
	static void chooseExercise() throws Exception {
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
		game.keyPressed(53);
		assertEquals(1, get(game, "state"));
	}
}
