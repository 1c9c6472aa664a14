package encode;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays the tunes (MIDI data the server sends, kept by name) and keeps the sound settings: the
 * volume and whether sound is on.
 */
public final class MusicPlayer {
	public static MusicPlayer instance = new MusicPlayer();
	/** 0..10. */
	public int volume;
	/** 1 once a tune has been asked for. */
	public int state;
	private final Vector names = new Vector();
	private final Vector data = new Vector();
	private Player player;

	public void setVolume(int volume) {
		this.volume = volume;
		if (player != null) {
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null) {
				control.setLevel(volume * 10);
			}
		}
	}

	/** Sound is on when the fourth option (Sound) is on; turning it off stops the tune. */
	public void refreshSettings() {
		MenuRow.soundOn = SettingsMenu.getInstance().optionValues[3] == 1;
		if (!MenuRow.soundOn) {
			stop();
		}
	}

	/** Keeps a tune the server sent. */
	public void add(String name, byte[] tune) {
		names.addElement(name);
		data.addElement(tune);
	}

	/** The position of the tune of that name, -1 when it is not here. */
	public int indexOfName(String name) {
		return names.indexOf(name);
	}

	/** The data of the tunes, by position. */
	public static Vector getDataList(MusicPlayer owner) {
		return owner.data;
	}

	/** Plays the tune named by the number; one that is not here is asked of the server, which sends it. */
	public void play(int tune) {
		new PlayTuneAction(this, (byte) tune).perform();
	}

	public void play(byte[] tune) {
		stop();
		if (!MenuRow.soundOn) {
			return;
		}
		try {
			player = Manager.createPlayer(new ByteArrayInputStream(tune), "audio/midi");
			player.realize();
			setVolume(volume);
			player.start();
		} catch (Exception e) {
			player = null;
		}
	}

	public void stop() {
		if (player != null) {
			player.close();
			player = null;
		}
	}
}
