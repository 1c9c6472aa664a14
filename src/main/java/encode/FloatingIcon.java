package encode;

import javax.microedition.lcdui.Graphics;

/** A collectible that floats on the map (object kind 5); once claimed it flies to its taker. */
public final class FloatingIcon extends GameObject {
	/** Kind of the icon of a fishing spot: the centre key there fishes from its cell. */
	public static final byte SPOT = 6;
	public byte iconKind;
	public short iconId;
	public int value;
	/** The server's id of the icon. */
	public int serverId;
	public int startX;
	public int startY;
	/** Id of the actor it flies to, -1 while it floats. */
	private int targetId = -1;

	public FloatingIcon(byte iconKind, short iconId, int value) {
		this.direction = 5;
		this.iconKind = iconKind;
		this.iconId = iconId;
		this.value = value;
	}

	public void place(int id, short x, short y) {
		serverId = id;
		posX = startX = x;
		posY = startY = y;
	}

	public void setTarget(int actorId) {
		targetId = actorId;
		if (World.focused == this) {
			World.focused = null;
		}
	}

	public void update() {
		timer++;
		if (targetId == -1) {
			// Bobs two units up and down around its start.
			posY = startY - (timer / 4 % 4 < 2 ? timer / 4 % 2 : 2 - timer / 4 % 2);
			return;
		}
		Actor taker = World.findActor(targetId);
		if (taker == null || MathUtil.distance(posX, posY, taker.posX, taker.posY - 20) <= 8) {
			World.objects.removeElement(this);
			return;
		}
		posX += (taker.posX - posX) / 3;
		posY += (taker.posY - 20 - posY) / 3;
	}

	public void draw(Graphics g) {
		int r = 5 * Scale.factor;
		int x = posX * Scale.factor;
		int y = (posY - 12) * Scale.factor;
		g.setColor(World.focused == this ? 0xFFFFFF : 0xFFD040);
		g.fillArc(x - r, y - r, 2 * r, 2 * r, 0, 360);
		g.setColor(0x806000);
		g.drawArc(x - r, y - r, 2 * r, 2 * r, 0, 360);
	}
}
