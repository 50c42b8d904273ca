import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Graphics3D;

/**
 * The canvas that runs the game loop, and the state the screens share.
 */
public class Game extends GameCanvas implements Runnable {
	public static int screenWidth, screenHeight;

	public static int currentArea = 0; // 0..2
	public static int currentEvent = 0; // 0..5
	public static int[] areaProgress = new int[3]; // events won in each area, 0..6
	public static int unlockedArea = 0;
	public static boolean allAreasDone = false;
	public static boolean progressChanged = false;
	public static int trackNumber = 1; // 1..6
	public static int lapCount = 1;
	public static int selectedBike = 1; // 1..4
	public static boolean quickRace = false;
	public static int totalScore = 0;
	public static boolean vibrationOn = true;
	public static int raceStartTime = 0;

	public static int[] eventBonus = {100, 200, 300, 400, 500, 600};
	public static int[] rewardValues = {100, 150, 200, 250, 300, 400};
	public static int[] areaUnlockScores = {2000, 3000}; // area sum that unlocks the next area
	public static String[] bikeTextures = {"/bike1", "/bike2", "/bike3", "/bike4"};

	public static Image logoImage, borderImage, softkeyLeft, softkeyRight, resultPanel, specImage;

	public static GameLevel currentLevel = null;
	public static Sound audio = new Sound();
	public static Records storage = new Records();
	public static Game screenManager = null;

	private GameScreen screen = null;
	volatile boolean running = true;

	public Game() {
		super(false);
		setFullScreenMode(true);
		screenManager = this;
		screenWidth = getWidth();
		screenHeight = getHeight();
		GameScreen.graphics = getGraphics();
		GameScreen.graphics3D = Graphics3D.getInstance();
		GameScreen.camera = new Camera();
		storage.load();
		Graphics g = GameScreen.graphics;
		GameScreen.textFont = new ImageFont(g, "7s_Font", 1);
		GameScreen.highlightFont = new ImageFont(g, "7s_FontHi", 1);
		GameScreen.bannerFont = new ImageFont(g, "7s_FontBig", 2);
		GameScreen.headingFont = new BitmapFont(g);
		try {
			logoImage = Image.createImage("/7s_Logo.png");
			borderImage = Image.createImage("/7s_border.png");
			softkeyLeft = Image.createImage("/7s_left.png");
			softkeyRight = Image.createImage("/7s_right.png");
			resultPanel = Image.createImage("/7s_result.png");
			specImage = Image.createImage("/7s_spec.png");
		} catch (Exception e) {
			System.out.println("Image Drawing Problem  :\t" + e);
		}
		switchTo(0);
	}

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			frame();
			try {
				// A frame lasts a little over one 33 ms physics step, so each frame takes a step and reads its keys
				Thread.sleep(Math.max(5, start + 34 - System.currentTimeMillis()));
			} catch (InterruptedException e) {
			}
		}
	}

	/** One frame: input, timing, logic, 3D, 2D, then the buffer goes to the display. */
	public void frame() {
		Input.nextFrame();
		GameScreen s = screen;
		s.tickFrame();
		s.update();
		if (s != screen) {
			return; // update switched the screen; the new one starts with the next frame
		}
		s.endFrame();
		s.draw();
		flushGraphics();
	}

	/** Ends the current screen and starts screen id: 0 intro, 1 menu, 2..7 events 0..5. */
	public void switchTo(int id) {
		if (screen != null) {
			screen.onExit();
		}
		screen = null;
		System.gc();
		switch (id) {
			case 0: screen = new IntroScreen(); break;
			case 1: screen = new GarageScreen(); break;
			case 2: screen = new LapRaceLevel(0); break;
			case 3: screen = new StuntLevel(1); break;
			case 4: screen = new RaceScene(2); break;
			case 5: screen = new CheckpointScene(3); break;
			case 6: screen = new RandomLevel(4); break;
			case 7: screen = new StarLevel(5); break;
		}
		screen.onStart();
		GameScreen.resetFrameTimer();
	}

	protected void keyPressed(int keyCode) {
		Input.press(Input.bitsOf(this, keyCode));
	}

	protected void keyReleased(int keyCode) {
		Input.release(Input.bitsOf(this, keyCode));
	}

	/** Screen position {x, y} of a world point, seen through GameScreen.camera. */
	public static int[] project(float x, float y, float z) {
		float[] m = GameScreen.camera.matrix;
		float dx = x - m[3], dy = y - m[7], dz = z - m[11];
		// camera space: the world offset on the camera's X, Y and Z axes
		float cx = dx * m[0] + dy * m[4] + dz * m[8];
		float cy = dx * m[1] + dy * m[5] + dz * m[9];
		float depth = -(dx * m[2] + dy * m[6] + dz * m[10]); // the camera looks down -Z
		float f = 1.0F / (float) Math.tan(GameScreen.camera.fovy * Math.PI / 360.0);
		float nx = cx * f / (GameScreen.camera.aspect * depth);
		float ny = cy * f / depth;
		return new int[] {(int) ((nx + 1.0F) * screenWidth * 0.5F), (int) ((1.0F - ny) * screenHeight * 0.5F)};
	}
}
