package encode;

import encode.main.Game;

import javax.microedition.lcdui.Graphics;

/** The stats cell of a profile: the six values of the player's PlayerStats, one a line. */
final class StatsEntry extends MenuItem {
	private final PlayerStats stats;

	StatsEntry(CityScene scene, String label, StatsAction action, PlayerStats stats) {
		super(label, action);
		this.stats = stats;
	}

	public final void paint(Graphics g, int x, int y) {
		byte[] values = { stats.strength, stats.speed, stats.luck, stats.charm, stats.wisdom, stats.skill };
		for (int i = 0; i < values.length && i < Strings.profileStatLabels.length; i++) {
			Game.font.drawString(g, Strings.profileStatLabels[i] + values[i], x, y + i * Scale.fontHeight, 0);
		}
	}
}
