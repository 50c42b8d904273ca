import static org.junit.Assert.*;
import org.junit.Test;

/** Main menu: navigation, help and about. */
public class MenuTest extends GameTestBase {
	@Test
	public void upAndDownWrapAndSkipTheLockedRowWithoutACareer() {
		Game.progressChanged = false;
		openMenu();
		assertEquals(0, GarageScreen.state);
		key(1); // wraps to the last row
		key(2); // wraps to the first row
		key(2); // skips the locked career row
		key(0x10);
		assertEquals("new game without a career leads to the career menu", 13, GarageScreen.state);
		key(0x20);
		assertEquals(0, GarageScreen.state);
		key(1); // back on new game: up skips the locked row
		key(0x10);
		assertEquals("bike spec", 1, GarageScreen.state);
	}

	@Test
	public void theCareerRowOpensOnceACareerIsStarted() {
		Game.progressChanged = true;
		openMenu();
		key(2);
		key(0x10);
		assertEquals(2, GarageScreen.state);
	}

	@Test
	public void helpAndAboutOpenAndGoBack() {
		Game.progressChanged = false;
		openMenu();
		key(1);
		key(0x40);
		assertEquals("about", 6, GarageScreen.state);
		key(0x20);
		assertEquals(0, GarageScreen.state);
		key(1);
		key(0x10);
		assertEquals("help", 5, GarageScreen.state);
		key(0x20);
		assertEquals(0, GarageScreen.state);
	}
}
