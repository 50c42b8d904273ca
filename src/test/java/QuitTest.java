import static org.junit.Assert.*;
import org.junit.Test;

/** The quit prompt: back opens and closes it; confirming ends the MIDlet and keeps the records. */
public class QuitTest extends GameTestBase {
	@Test
	public void confirmingTheQuitPromptEndsTheMidletAndKeepsTheRecords() throws Exception {
		openMenu();
		key(0x20);
		assertEquals(11, GarageScreen.state);
		key(0x20);
		assertEquals(0, GarageScreen.state);
		key(0x20);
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
