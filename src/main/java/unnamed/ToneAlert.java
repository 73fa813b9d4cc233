/*
 * Plays one of two short tone sequences through the MMAPI device tone player. Calls within a
 * second of the last accepted call are skipped, and so are all calls when the configured
 * channelCount is -1. Each played call blocks its caller for 600 ms before the player is released.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;

public class ToneAlert {
	static byte midNote = 60;
	static byte baseNote = 60;
	/**
	 * Notes are MMAPI tone numbers, where 60 is middle C. The default sequence plays 59, 58, 54
	 * and then 66 held for twice the length.
	 */
	static byte lowNoteA = (byte) (baseNote - 1);
	static byte lowNoteB = (byte) (baseNote - 1);
	static byte highNote = 72;
	static byte highNoteB = (byte) (highNote - 1);
	static byte lowNoteC = (byte) (baseNote - 2);
	static byte lowNoteD = (byte) (baseNote - 6);
	static byte topNote = (byte) (lowNoteD + 12);
	static byte restNote = -1;
	static byte noteDuration = 8;
	static long lastPlayTime = 0;

	public static void play(boolean alternativeSound) {
		// Block 0 is defined between BLOCK_START and BLOCK_END, and PLAY_BLOCK 0 then plays it
		// once.
		byte[] tones = new byte[] {
			ToneControl.VERSION, 1, // Version
			ToneControl.TEMPO, midNote, // Tempo
			ToneControl.BLOCK_START, 0, lowNoteA, noteDuration,
			lowNoteC,
			noteDuration,
			lowNoteD,
			noteDuration,
			topNote,
			(byte) (noteDuration * 2),
			ToneControl.BLOCK_END, 0,
			ToneControl.PLAY_BLOCK, 0
		};

		byte[] alternativeTones = new byte[] {
			ToneControl.VERSION, 1, // Version
			ToneControl.TEMPO, midNote, // Tempo
			ToneControl.BLOCK_START, 0, lowNoteA, noteDuration,
			baseNote,
			noteDuration,
			lowNoteB,
			noteDuration,
			highNoteB,
			noteDuration,
			highNote,
			(byte) (noteDuration * 2),
			ToneControl.BLOCK_END, 0,
			ToneControl.PLAY_BLOCK, 0
		};

		// limit it to 1 per second
		if ((System.currentTimeMillis() - lastPlayTime) < 1000)
			return;

		if (Configuration.getInstance().channelCount == -1)
			return;
		// The timestamp is taken only after both checks pass, so a skipped call does not delay the
		// next one.
		lastPlayTime = System.currentTimeMillis();

		Player m;

		try {
			m = Manager.createPlayer("device://tone");
			m.realize();
			ToneControl c = (ToneControl) m.getControl("ToneControl");
			if (alternativeSound)
				c.setSequence(alternativeTones);
			else
				c.setSequence(tones);
			m.start();
			try {
				// The sleep gives the sequence time to sound before the player is deallocated and
				// closed.
				Thread.sleep(600);
			} catch (Exception ex) {
			}
			m.deallocate();
			m.close();
			m = null;
		} catch (IOException ex) {
		} catch (MediaException ex) {
		}

	}
}
