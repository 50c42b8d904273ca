/*
 * Saves and restores progress and settings as one record of a device RecordStore. save packs the
 * 22 scores, the language, the three area progress values, the unlocked area and four flags with
 * DataOutputStream, and load reads them back in the same order, so the two lists must change
 * together. A failure is caught, and load stops at that read, keeping the values already read and
 * the defaults for the rest.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The saved records: scores ([0] total, [1..18] the events of areas 0..2, [19..21] the area
 * sums), the language (0 none chosen yet, 1..5), the progress and the two settings, kept in
 * one record of a RecordStore.
 */
public final class Records {
	public static int[] scores = new int[22];
	public static int language = 0;
	private static final String STORE = "7sRecords";

	public final void save() {
		RecordStore store = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < scores.length; i++) {
				out.writeInt(scores[i]);
			}
			out.writeInt(language);
			for (int i = 0; i < Game.areaProgress.length; i++) {
				out.writeInt(Game.areaProgress[i]);
			}
			out.writeInt(Game.unlockedArea);
			out.writeBoolean(Game.progressChanged);
			out.writeBoolean(Game.allAreasDone);
			out.writeBoolean(SoundSettings.soundOn);
			out.writeBoolean(Game.vibrationOn);
			out.close();
			byte[] data = bytes.toByteArray();
			store = RecordStore.openRecordStore(STORE, true);
			// The first save adds the record, which RecordStore numbers 1; later saves overwrite
			// that id, which load reads.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
		} catch (Exception e) {
			System.out.println("records saving " + e);
		}
		// Closing runs after the catch, so the store is closed even when writing fails.
		close(store);
	}

	/** Reads the records back; with no store yet the defaults stay. */
	public final void load() {
		RecordStore store = null;
		try {
			// With false no store is created, so a first run throws here and keeps the defaults.
			store = RecordStore.openRecordStore(STORE, false);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			for (int i = 0; i < scores.length; i++) {
				scores[i] = in.readInt();
			}
			language = in.readInt();
			for (int i = 0; i < Game.areaProgress.length; i++) {
				Game.areaProgress[i] = in.readInt();
			}
			Game.unlockedArea = in.readInt();
			Game.progressChanged = in.readBoolean();
			Game.allAreasDone = in.readBoolean();
			SoundSettings.soundOn = in.readBoolean();
			Game.vibrationOn = in.readBoolean();
			in.close();
		} catch (Exception e) {
		}
		close(store);
	}

	private static void close(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}
}
