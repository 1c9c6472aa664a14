package encode;

import javax.microedition.lcdui.Graphics;

/** A farm plot: the crop on a map cell, its growth and its needs. */
public final class FarmPlot extends MapDecoration {
	/** Crop id; -1 empty. */
	public int cropId = -1;
	/** 0..4 growing, 5 ripe, 6 finished. */
	public int stage;
	public int col;
	public int row;
	public short tileCode;
	public boolean needsWater;
	public boolean infested;
	public boolean weedy;
	/** Seconds grown. */
	public int growTime;
	/** Minutes grown, as the server sends it. */
	public short remaining;
	public int health;
	/** 0; 20 taken by a visitor; 100 harvested by the owner. */
	public int harvestMark;
	public long plantedAt;

	public FarmPlot() {
		super(0, 0, 0, 0);
	}

	/** Draws the soil, the crop of the stage and the pest and weed marks. */
	public void draw(Graphics g) {
		// Soil by tile code: 34 tilled, 35 untilled, 36 dry, 37 watered.
		int size = World.tileSize * Scale.factor;
		g.setColor(tileCode == 34 ? 0x8A5A2C : tileCode == 36 ? 0xB89A6A : tileCode == 37 ? 0x5A3A1C : 0xA0784A);
		g.fillRect(col * size + 1, row * size + 1, size - 2, size - 2);
		CropDef crop = FarmCatalog.findCrop(cropId);
		if (crop != null && stage < crop.sprites.length) {
			Icons.drawIcon(g, crop.sprites[stage], x * Scale.factor, y * Scale.factor, 33);
		}
		if (infested) {
			FarmScene.wgSprite.drawFrame(0, x * Scale.factor, (y - 20) * Scale.factor, 0, 33, g);
		}
		if (weedy) {
			FarmScene.wgSprite.drawFrame(1, (x + 8) * Scale.factor, (y - 20) * Scale.factor, 0, 33, g);
		}
	}
}
