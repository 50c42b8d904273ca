/**
 * The sound setting chosen in the intro and the menus.
 */
public final class SoundSettings {
	public static boolean soundOn = true;
}
