import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The music player behind Game.audio: set 1 is the menu music, set 2 the race music.
 * A player the host cannot make is skipped quietly; every call then does nothing.
 */
public final class Sound {
	private Player player = null;

	public final void load(int set) {
		try {
			InputStream is = getClass().getResourceAsStream(set == 1 ? "/menu.wav" : "/race.wav");
			player = Manager.createPlayer(is, "audio/x-wav");
			player.realize();
			player.prefetch();
			if (set == 1) {
				player.setLoopCount(-1);
			}
		} catch (Exception e) {
			System.out.println("sound loading " + e);
			player = null;
		}
	}

	/** Plays from the beginning. */
	public final void start() {
		if (player == null || !SoundSettings.soundOn) return;
		try {
			player.stop();
			player.setMediaTime(0);
			player.start();
		} catch (Exception e) {
		}
	}

	/** Plays on from where it stopped. */
	public final void resume() {
		if (player == null || !SoundSettings.soundOn) return;
		try {
			player.start();
		} catch (Exception e) {
		}
	}

	public final void stop() {
		if (player == null) return;
		try {
			player.stop();
		} catch (Exception e) {
		}
	}

	public final void release() {
		if (player == null) return;
		player.close();
		player = null;
	}
}
