package encode;

import javax.microedition.lcdui.Graphics;

/** One play of a catalogue animation at a point of the screen, as a layer in Game.particles. */
public final class AnimationLayer extends EffectLayer {
	private final Animation animation;
	private final int x;
	private final int y;
	private int step;

	/** x and y are unscaled, like the positions of the animation's parts. */
	public AnimationLayer(Animation animation, int x, int y) {
		this.animation = animation;
		this.x = x;
		this.y = y;
	}

	/** One sequence entry a tick; the layer leaves after the last one. */
	public void update() {
		step++;
		if (step >= animation.sequence.length) {
			removeFromStack();
		}
	}

	public void paint(Graphics g) {
		if (step >= animation.sequence.length) {
			return;
		}
		AnimationFrame frame = animation.frames[animation.sequence[step]];
		int f = Scale.factor;
		for (int i = 0; i < frame.regionIndexes.length; i++) {
			for (int j = 0; j < animation.regions.length; j++) {
				FrameRegion region = animation.regions[j];
				if (region.index == frame.regionIndexes[i]) {
					g.drawRegion(animation.image, region.srcX * f, region.srcY * f, region.width * f, region.height * f, 0,
							(x + frame.xOffsets[i]) * f, (y + frame.yOffsets[i]) * f, 0);
				}
			}
		}
	}
}
