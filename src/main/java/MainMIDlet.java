import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The class the host starts: it shows the Game canvas and runs its loop thread.
 */
public class MainMIDlet extends MIDlet {
	private Game game = null;

	public MainMIDlet() {
		Input.owner = this;
	}

	public void startApp() {
		if (game == null) {
			game = new Game();
			Display.getDisplay(this).setCurrent(game);
			new Thread(game).start();
		} else {
			Display.getDisplay(this).setCurrent(game);
		}
	}

	public void pauseApp() {
	}

	/** Keeps the records and stops the loop, whether the menu or the host ends the MIDlet. */
	public void destroyApp(boolean unconditional) {
		Game.storage.save();
		if (game != null) {
			game.running = false;
		}
	}

	/** Short vibration, used as feedback when vibration is switched on and on crashes. */
	public static void vibrate() {
		Display.getDisplay(Input.owner).vibrate(200);
	}

	/** Quit from the menu: ends the MIDlet, which keeps the records. */
	public void quit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
