import org.junit.BeforeClass;

/**
 * Starts the MIDlet once in MicroEmulator's headless runner on a 240x320 device, stops the loop
 * thread, and lets each test run Game's frames itself with chosen keys and frame times.
 */
public abstract class GameTestBase {
	static Game game;

	@BeforeClass
	public static void startMidlet() throws Exception {
		if (game != null) {
			return;
		}
		org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "MainMIDlet"});
		for (int i = 0; i < 200 && Game.screenManager == null; i++) {
			Thread.sleep(50);
		}
		game = Game.screenManager;
		game.running = false;
		Thread.sleep(100);
	}

	/** Runs n frames of ms milliseconds each, with keys pressed on the first and held throughout. */
	static void frames(int n, int ms, int keys) {
		Input.press(keys);
		for (int i = 0; i < n; i++) {
			GameScreen.lastTimeMs = System.currentTimeMillis() - ms;
			game.frame();
		}
		Input.release(keys);
	}

	static void press(int keys) {
		frames(1, 33, keys);
		frames(1, 33, 0);
	}

	/** The garage's main menu, slid in. */
	static void openMenu() {
		GarageScreen.state = 0;
		game.switchTo(1);
		frames(25, 33, 0);
	}

	/** One key press, then frames for the menu to slide out and the next one in. */
	static void key(int bits) {
		press(bits);
		frames(25, 33, 0);
	}

	static Object screen() throws Exception {
		java.lang.reflect.Field f = Game.class.getDeclaredField("screen");
		f.setAccessible(true);
		return f.get(game);
	}
}
