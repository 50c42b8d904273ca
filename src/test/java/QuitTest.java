import static org.junit.Assert.*;
import org.junit.Test;

/** The quit prompt: back opens and closes it; confirming ends the MIDlet and keeps the records. */
public class QuitTest extends GameTestBase {
	@Test
	public void confirmingTheQuitPromptEndsTheMidletAndKeepsTheRecords() throws Exception {
		GarageScreen.state = 0;
		game.switchTo(1);
		frames(25, 33, 0);
		press(0x20);
		frames(25, 33, 0);
		assertEquals(11, GarageScreen.state);
		press(0x20);
		frames(25, 33, 0);
		assertEquals(0, GarageScreen.state);
		press(0x20);
		frames(25, 33, 0);
		Records.scores[0] = 4321;
		Game.areaProgress[1] = 3;
		// the frame that quits never returns from the ended MIDlet's flush, so it runs aside
		Thread quit = new Thread(new Runnable() {
			public void run() {
				press(0x10);
			}
		});
		quit.setDaemon(true);
		quit.start();
		quit.join(2000);
		assertFalse(game.running);
		Records.scores[0] = 0;
		Game.areaProgress[1] = 0;
		new Records().load();
		assertEquals(4321, Records.scores[0]);
		assertEquals(3, Game.areaProgress[1]);
	}
}
