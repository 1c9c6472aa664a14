package encode;

import javax.microedition.media.Manager;

/** Short tones for the interface, played in a rising sequence while sound is on. */
public final class Sound {
	private static Sound instance;
	public long lastPlayed;
	private int next;

	public static Sound getInstance() {
		if (instance == null) {
			instance = new Sound();
		}
		return instance;
	}

	public void playNext() {
		if (MenuRow.soundOn) {
			try {
				Manager.playTone(60 + next, 150, MusicPlayer.instance.volume * 10);
			} catch (Exception e) {
				// no tone device
			}
		}
		next = (next + 2) % 12;
	}

	/** Starts the sequence again from its first tone. */
	public void stop() {
		next = 0;
	}
}
