/*
 * Presses select at the language, sound and poster prompts, with frames between them, until the
 * garage menu is the screen.
 */
import static org.junit.Assert.*;
import org.junit.Test;

public class IntroTest extends GameTestBase {
	@Test
	public void introLeadsToTheMenu() throws Exception {
		game.switchTo(0);
		frames(20, 33, 0);
		press(0x10); // language
		frames(20, 33, 0);
		press(0x10); // sound on
		frames(20, 33, 0);
		frames(100, 70, 0); // splash screens
		press(0x10); // poster
		frames(2, 33, 0);
		assertTrue(screen() instanceof GarageScreen);
	}
}
