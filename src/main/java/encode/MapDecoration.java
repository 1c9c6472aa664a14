package encode;

import javax.microedition.lcdui.Graphics;

/** A thing drawn on the farm map: the buy-land sign (kind -3), the working tool (kind -2), a plot. */
public class MapDecoration extends GameObject {
	public int kind;
	public int x;
	public int y;
	public int width;

	public MapDecoration(int kind, int x, int y, int width) {
		this.kind = kind;
		this.x = x;
		this.y = y;
		this.width = width;
	}

	public void draw(Graphics g) {
		if (kind == -3 && FarmScene.buyLandImage != null) {
			g.drawImage(FarmScene.buyLandImage, x * Scale.factor, y * Scale.factor, 3);
		} else if (kind == -2 && FarmScene.cutSprite != null) {
			FarmScene.cutSprite.drawFrame(FarmScene.animFrame, x * Scale.factor, y * Scale.factor, 0, 3, g);
		}
	}
}
