package encode;

import encode.main.Game;

import javax.microedition.lcdui.Graphics;

/**
 * An effect layer over the screen (weather): kept in Game.particles, which updates it and paints
 * it each frame, until it removes itself.
 */
public abstract class EffectLayer {
	/** Set when the layer should wind down and leave once it is empty. */
	public boolean stopping;

	public abstract void update();

	public abstract void paint(Graphics g);

	/** Hook: paints the part of the layer that lies over the other layers; most layers have none. */
	public void paintOverlay(Graphics g) {
	}

	public void removeFromStack() {
		Game.particles.removeElement(this);
	}
}
