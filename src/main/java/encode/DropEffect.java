/*
 * Plays a one-off drop animation. An image starts 300 units right of the shared target point and
 * slides left, slowing to a halt, then speeds up again until it leaves the screen on the left.
 * While it runs, the player is put in state -1 and the camera is under manual control. When the
 * speed reaches zero, the player is placed at the image's position and released.
 */
package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DropEffect {
	private int posX;
	private int posY;
	private int speed;
	private int countdownMax;
	private int accumulator;
	private static byte dir;
	private static byte stage;
	public static Point target;
	public static boolean active = false;
	private static boolean alerted = false;
	private Image image;

	public void start(byte newStage) {
		// Ignored while an animation is already running or when no map is loaded.
		if(!active && World.mapId != -1) {
            ResourcePack.open(Strings.effectsPack);
			this.image = ResourcePack.loadImage("839");
            ResourcePack.release();
			stage = newStage;
			if(newStage == 1) {
				Camera.getInstance().scrollX = Camera.getInstance().scrollY = target.x * Scale.factor - Game.centerX - 300;
			}

			this.posY = World.tileSize * World.rows + (Game.inputMode != 0?Game.barHeight:0) / Scale.factor;
			// Starts 300 to the right of the target and moves left by speed each frame.
			this.posX = target.x + 300;
			this.countdownMax = 15;
			this.speed = 15;
			this.accumulator = 0;
			dir = 1;
			active = true;
			GameMidlet.player.setState((byte)-1);
			Camera.manualScroll = true;
			alerted = false;
			if(stage == 1) {
				GameMidlet.player.frozen = true;
			}

		}
	}

	public void update() {
		if((dir == 1 && stage == 1 || dir == -1 && stage == -1) && stage == -1 && !alerted) {
			Navigator.getInstance().open(8);
			GameMidlet.player.frozen = true;
			alerted = true;
		}

		this.posX -= this.speed;
		// Speed changes by one each time the accumulator reaches 20. At the start it gains |15 -
		// 7| = 8 per frame, so the speed drops every third frame.
		this.accumulator += MathUtil.abs(this.countdownMax - this.speed / 2);
		if(this.accumulator >= 20) {
			this.accumulator = 0;
			this.speed -= dir;
			if(this.speed == 0) {
				dir = -1;
				this.countdownMax = 8;
				GameMidlet.player.setPosition(this.posX, target.y);
				GameMidlet.player.setState((byte)0);
				Camera.manualScroll = false;
				GameMidlet.player.frozen = false;
			}
		}

		if((this.posX + 58) * Scale.factor < Camera.getInstance().scrollX) {
			active = false;
			if(stage == -1) {
				Game.closeMenu();
			}
		}
	}

	public void paint(Graphics g) {
		int bob = 0;
		if(this.speed > 1) {
			bob = Game.frameCount % 6 < 3?1:0;
		}

		g.drawImage(this.image, this.posX * Scale.factor, (this.posY + bob) * Scale.factor - this.image.getHeight(), 17);
	}
}
