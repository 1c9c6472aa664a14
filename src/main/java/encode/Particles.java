/*
 * Weather effect layer whose kind is fixed in the constructor. Kind 0 draws one-pixel-wide
 * streaks, 1 animated sprites that leave expiring effects where they land, 2 flakes limited to
 * five landings each, and 3 snow split between paint and paintOverlay by depth. Each particle is
 * an EffectHolder with posX and posY in tenths of a pixel. update moves the particles, respawns
 * those that pass a depth-dependent line and wraps them sideways. Both draw methods add a parallax
 * offset derived from the camera scroll. Sprite sheets load once into static fields shared by
 * every instance.
 */
package encode;

import encode.main.Game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Particles extends EffectLayer {
	private static SpriteSheet cobayImage;
	private static SpriteSheet flakeImage;
	private static SpriteSheet snowImage;
	private static SpriteSheet currentImage;
	private byte kind = 0;
	/**
	 * Number of particles that paint and update walk. Whenever a particle is removed, it is reset
	 * to the vector size.
	 */
	private int count = 0;
	private Vector particles = new Vector();
	public final void removeFromStack() {
		super.removeFromStack();
	}

	public Particles(byte type, boolean unusedFlag) {
		this.kind = type;
		this.count = 0;
		switch (type) {
		case 0:
			// Example: a 240x320 screen gives 120*160/1000 = 19, plus 50, so 69 streaks.
			this.count = Game.screenWidth / 2 * (Game.screenHeight / 2) / 1000 + 50;
			break;
		case 1:
			// Kind 1 has a fixed ten particles and then uses the shared spawn loop below.
			this.count = 10;
			if (cobayImage == null) {
				ResourcePack.open(Strings.particlePack);
				cobayImage = SpriteSheet.load("cobay", 16 * Scale.factor, 10 * Scale.factor);
				ResourcePack.release();
			}
			break;
		case 2:
			this.count = Game.screenWidth * Game.screenHeight / 2000;
			if (flakeImage == null) {
				ResourcePack.open(Strings.particlePack);
				flakeImage = SpriteSheet.load("flD", 7 * Scale.factor, 4 * Scale.factor);
				ResourcePack.release();
			}
			currentImage = flakeImage;
			// Kind 2 returns after this loop and skips the shared one. Flakes start anywhere in a
			// band twice the screen size, and timer2 holds the drift direction, with a zero
			// replaced by -1.
			for (int i = 0; i < this.count; ++i) {
				EffectHolder particle;
				(particle = new EffectHolder((Camera.getInstance().scrollX - Game.marginX + MathUtil.random(Game.screenWidth << 1)) * 10,(Camera.getInstance().scrollY + Game.screenHeight - MathUtil.random(Game.screenHeight << 1)) * 10)).width = 1;
				particle.height = 1 + MathUtil.random(3);
				particle.timer2 = MathUtil.random(2);
				if (particle.timer2 == 0) {
					particle.timer2 = -1;
				}

				this.particles.addElement(particle);
			}
			return;
		case 3:
			// Example: 240x320 gives 76800/1000 = 76 snow particles.
			this.count = Game.screenWidth * Game.screenHeight / 1000;
			if (snowImage == null) {
				ResourcePack.open(Strings.particlePack);
				snowImage = SpriteSheet.load("tuyet", 5 * Scale.factor, 5 * Scale.factor);
				ResourcePack.release();
			}
			currentImage = snowImage;
		}

		for (int i = 0; i < this.count; ++i) {
			// Positions start up to 20 pixels left of and above the view, in 5-pixel steps, stored
			// times ten.
			EffectHolder particle = new EffectHolder((Camera.getInstance().scrollX - 20 + MathUtil.random((Game.screenWidth + 40) / 5) * 5) * 10, (Camera.getInstance().scrollY - 20 + MathUtil.random(Game.screenHeight / 5) * 5) * 10);
			if (type == 3) {
				particle.height = MathUtil.random(3);
			} else {
				particle.height = MathUtil.random(4);
			}

			// timer2 is the animation period, 16 plus a multiple of 4, and frame starts at a
			// random phase within it. y is the sideways step that kind 1 applies per update.
			particle.timer2 = 16 + (MathUtil.random(3) << 2);
			particle.y = MathUtil.randomRange(-1, 1);
			particle.frame = MathUtil.random(particle.timer2);
			this.particles.addElement(particle);
		}

	}

	public final void paint(Graphics graphics) {
		Game.resetClip(graphics);
		graphics.translate(-Camera.getInstance().scrollX, -Camera.getInstance().scrollY);
		int i;
		EffectHolder particle;
		switch (this.kind) {
		case 0: {
			graphics.setColor(14540253);

			for (i = 0; i < this.count; ++i) {
				particle = (EffectHolder) this.particles.elementAt(i);
				// The parallax offset is scrollX*(2-height)*20/120. Depth 2 gets none, lower
				// depths shift with the camera and depth 3 against it. For example, scrollX 120 at
				// height 0 gives 40.
				graphics.fillRect(Camera.getInstance().scrollX * ((2 - particle.height) * 20) / 120 + particle.posX / 10, particle.posY / 10, 1, particle.height + 1);
			}

			return;
		}
		case 1: {

			for (i = 0; i < this.count; ++i) {
				particle = (EffectHolder) this.particles.elementAt(i);
				// frame divided by a quarter of the period yields four animation frames per cycle.
				cobayImage.drawFrame(particle.frame / (particle.timer2 / 4), particle.posX / 10, particle.posY / 10, 0, 3, graphics);
			}

			return;
		}
		case 2:
			for (i = 0; i < this.count; ++i) {
				particle = (EffectHolder) this.particles.elementAt(i);
				int offset = Camera.getInstance().scrollX * ((2 - particle.height) * 20) / 120;
				currentImage.drawFrameAt(particle.timer2 == -1 ? 0 : 1, offset + particle.posX / 10, particle.posY / 10, 0, graphics);
			}

			return;
		case 3:
			for (i = 0; i < this.count; ++i) {
				// Depth-0 snow is skipped here and drawn by paintOverlay instead.
				if ((particle = (EffectHolder) this.particles.elementAt(i)).height > 0) {
					int offset = Camera.getInstance().scrollX * ((2 - particle.height) * 20) / 120;
					currentImage.drawFrameAt(2 - particle.height, offset + particle.posX / 10, particle.posY / 10, 0, graphics);
				}
			}
		}

	}

	public final void paintOverlay(Graphics graphics) {
		Game.resetClip(graphics);
		graphics.translate(-Camera.getInstance().scrollX, -Camera.getInstance().scrollY);
		int i;
		switch (this.kind) {
		case 3:
			for (i = 0; i < this.count; ++i) {
				EffectHolder particle = (EffectHolder) this.particles.elementAt(i);
				if (particle.height == 0) {
					int offset = Camera.getInstance().scrollX * ((2 - particle.height) * 20) / 120;
					snowImage.drawFrameAt(2 - particle.height, offset + particle.posX / 10, particle.posY / 10, 0, graphics);
				}
			}
		default:
		}

	}

	public final void update() {
		switch (this.kind) {
		case 0: {

			for (int i = 0; i < this.count; ++i) {
				EffectHolder particle = (EffectHolder) this.particles.elementAt(i);
				// Higher depth falls faster. Height 0 moves 15+9 = 24 tenths per update and height
				// 3 moves 60.
				particle.posY += (particle.height + 1) * 15 + (3 - particle.height) * 3;
				particle.x += 1;
				particle.posX += particle.height + 1 << 2;
				// Height 3 respawns 50 pixels above the bottom edge and height 0 at 200.
				if (particle.posY / 10 > Camera.getInstance().scrollY + Game.screenHeight - (4 - particle.height) * 50) {
					this.respawn(particle);
				}

				wrapHorizontal(particle);
			}

			return;
		}
		case 1: {

			for (int i = 0; i < this.count; ++i) {
				EffectHolder particle = (EffectHolder) this.particles.elementAt(i);
				particle.posY += 10;
				particle.posX += particle.y * 10;
				++particle.frame;
				if (particle.frame >= particle.timer2) {
					particle.frame = 0;
				}

				// The particle is recycled once it falls below its depth line or leaves the view
				// plus margin on either side. If its y is past 24, it also drops a 200-tick
				// expiring effect into the world list.
				if (particle.posY / 10 > Camera.getInstance().scrollY + Game.screenHeight - (3 - particle.height) * 40 || particle.posX / 10 < Camera.getInstance().scrollX - Game.marginX || particle.posX / 10 > Camera.getInstance().scrollX + Game.screenWidth + Game.marginX) {
					if (particle.posY / 10 > 24) {
						int landX = particle.posX / 10;
						int landY = particle.posY / 10;
						EffectHolder splash;
						(splash = new EffectHolder(landX, landY)).timer2 = 200;
						splash.x = MathUtil.random(4);
						splash.effect = new ExpiringEffect(this, splash, landX, landY);
						World.list.addElement(splash);
					}

					this.respawn(particle);
				}
			}

			return;
		}
		case 2: {

			for (int i = 0; i < this.particles.size(); ++i) {
				EffectHolder particle = (EffectHolder) this.particles.elementAt(i);
				particle.posY += 20;
				if (MathUtil.random(5) == 2) {
					particle.timer2 = -particle.timer2;
				}

				particle.posX += particle.timer2 * 10;
				if (particle.posY / 10 > Camera.getInstance().scrollY + Game.screenHeight - (3 - particle.height) * 40) {
					// x counts landings. After 5, or while stopping is set, the particle is
					// removed, and the screen pops itself once empty.
					++particle.x;
					if (particle.x <= 5 && !this.stopping) {
						this.respawn(particle);
					} else {
						this.particles.removeElement(particle);
						// Stepping back keeps the element that shifted into this slot from being
						// skipped.
						--i;
						this.count = this.particles.size();
						if (this.particles.size() == 0) {
							this.removeFromStack();
						}
					}
				}

				wrapHorizontal(particle);
			}

			return;
		}
		case 3: {

			for (int i = 0; i < this.count; ++i) {
				EffectHolder particle = (EffectHolder) this.particles.elementAt(i);
				particle.posY += (particle.height + 1) * 5;
				particle.posX += particle.height + 1 << 1;
				if (particle.posY / 10 > Camera.getInstance().scrollY + Game.screenHeight - (3 - particle.height) * 30) {
					this.respawn(particle);
				}

				wrapHorizontal(particle);
			}
		}
		}

	}

	/**
	 * When the parallax-shifted position goes more than 10 pixels past either edge, the particle
	 * moves by the view width plus 20 to the opposite side.
	 */
	private static void wrapHorizontal(EffectHolder particle) {
		int offset = Camera.getInstance().scrollX * ((2 - particle.height) * 20) / 120;
		if (particle.posX / 10 + offset < Camera.getInstance().scrollX - 10) {
			particle.posX += (Game.screenWidth + 20) * 10;
		}

		if (particle.posX / 10 + offset > Camera.getInstance().scrollX + Game.screenWidth + 10) {
			particle.posX -= (Game.screenWidth + 20) * 10;
		}

	}

	private void respawn(EffectHolder particle) {
		// While stopping is set, particles are removed instead of reused, until none remain.
		if (this.stopping) {
			this.particles.removeElement(particle);
			this.count = this.particles.size();
			if (this.particles.size() == 0) {
				super.removeFromStack();
			}
		} else {
			// Reuse starts the particle up to marginY above the view, rather than the 20 pixels
			// used at construction, and picks a new depth.
			particle.posX = (Camera.getInstance().scrollX - 20 + MathUtil.random((Game.screenWidth + 40) / 5) * 5) * 10;
			particle.posY = (Camera.getInstance().scrollY - Game.marginY + MathUtil.random(Game.screenHeight / 5) * 5) * 10;
			if (this.kind == 3) {
				particle.height = MathUtil.random(3);
			} else {
				particle.height = MathUtil.random(4);
			}

		}
	}

	/**
	 * The kind-1 sheet stays null until a kind-1 layer has been constructed.
	 */
	static SpriteSheet getCobayImage() {
		return cobayImage;
	}
}
