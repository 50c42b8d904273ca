/*
 * Opens the settings rows from the main menu and checks the toggles: select turns sound on and
 * off, and 0x40 turns vibration on and off on its row. It also checks that a chosen language is
 * stored in Records.language and reloads the cached font lines.
 */
import static org.junit.Assert.*;
import java.lang.reflect.Field;
import org.junit.Test;

/** The settings rows: sound, vibration and the language. */
public class SettingsTest extends GameTestBase {
	static void openSettings() {
		Game.progressChanged = false;
		openMenu();
		key(2); // new game (the career row is locked)
		key(2); // settings
		key(0x10);
	}

	/**
	 * get(null) reads the field with no instance, so this helper works only for static fields.
	 */
	static Object field(Class c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	@Test
	public void soundAndVibrationRowsToggle() {
		SoundSettings.soundOn = true;
		Game.vibrationOn = true;
		openSettings();
		assertEquals(4, GarageScreen.state);
		key(0x10);
		assertFalse(SoundSettings.soundOn);
		assertTrue(Game.vibrationOn);
		key(0x10);
		assertTrue(SoundSettings.soundOn);
		key(2);
		key(0x40);
		assertFalse(Game.vibrationOn);
		assertTrue(SoundSettings.soundOn);
		key(0x40); // on again: vibrates once
		assertTrue(Game.vibrationOn);
		key(0x20);
		assertEquals(0, GarageScreen.state);
	}

	@Test
	public void aChosenLanguageIsKeptAndReloadsTheFonts() throws Exception {
		Records.language = 1;
		openSettings();
		key(1); // wraps to the language row
		key(0x10);
		assertEquals(7, GarageScreen.state);
		key(0x20); // back without choosing
		assertEquals(4, GarageScreen.state);
		assertEquals(1, Records.language);
		// The first cached entries are kept before the change; after German is chosen, each must
		// be a different object, while backing out earlier left language 1.
		Object lines = ((Object[]) field(ImageFont.class, "lines"))[0];
		Object big = ((Object[]) field(ImageFont.class, "largeLines"))[0];
		Object heads = ((Object[]) field(BitmapFont.class, "strings"))[0];
		key(1);
		key(0x10);
		key(2); // German
		key(0x10);
		assertEquals(4, GarageScreen.state);
		assertEquals(2, Records.language);
		assertNotSame("text lines reloaded", lines, ((Object[]) field(ImageFont.class, "lines"))[0]);
		assertNotSame("big lines reloaded", big, ((Object[]) field(ImageFont.class, "largeLines"))[0]);
		assertNotSame("headings reloaded", heads, ((Object[]) field(BitmapFont.class, "strings"))[0]);
	}
}
