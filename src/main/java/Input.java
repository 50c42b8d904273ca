import javax.microedition.lcdui.Canvas;

/**
 * Key state of the game. Bits: 1 up, 2 down, 4 left, 8 right, 0x10 fire,
 * 0x20 right soft key (back), 0x40 left soft key (select, pause), and the trick bits
 * 0x80, 0x100, 0x400, 0x800, 0x1000, 0x2000 on the keys 1, 3, 7, 9, * and #.
 */
public final class Input {
	public static int keys = 0; // bits pressed since the last frame
	public static int held = 0; // bits held now
	public static MainMIDlet owner = null;
	private static int latched = 0; // presses collected for the next frame

	/** The bits of a key code; getGameAction covers arrows and 2/4/6/8/5 on most devices. */
	public static int bitsOf(Canvas canvas, int keyCode) {
		switch (keyCode) {
			case -6: return 0x40;
			case -7: return 0x20;
			case Canvas.KEY_NUM1: return 0x80;
			case Canvas.KEY_NUM3: return 0x100;
			case Canvas.KEY_NUM7: return 0x400;
			case Canvas.KEY_NUM9: return 0x800;
			case Canvas.KEY_STAR: return 0x1000;
			case Canvas.KEY_POUND: return 0x2000;
			case Canvas.KEY_NUM2: return 1;
			case Canvas.KEY_NUM8: return 2;
			case Canvas.KEY_NUM4: return 4;
			case Canvas.KEY_NUM6: return 8;
			case Canvas.KEY_NUM5: return 0x10;
		}
		int action = 0;
		try {
			action = canvas.getGameAction(keyCode);
		} catch (Exception e) {
		}
		switch (action) {
			case Canvas.UP: return 1;
			case Canvas.DOWN: return 2;
			case Canvas.LEFT: return 4;
			case Canvas.RIGHT: return 8;
			case Canvas.FIRE: return 0x10;
		}
		return 0;
	}

	public static synchronized void press(int bits) {
		held |= bits;
		latched |= bits;
	}

	public static synchronized void release(int bits) {
		held &= ~bits;
	}

	/** Hands the presses collected since the last frame over to keys. */
	public static synchronized void nextFrame() {
		keys = latched;
		latched = 0;
	}
}
