package encode;

/** Plays the music and keeps the sound settings: the volume and whether sound is on. */
public final class MusicPlayer {
	public static MusicPlayer instance = new MusicPlayer();
	/** 0..10. */
	public int volume;

	public void setVolume(int volume) {
		this.volume = volume;
	}

	/** Sound is on when the first option is on. */
	public void refreshSettings() {
		MenuRow.soundOn = AvatarMenu.getInstance().optionValues[0] == 1;
	}
}
