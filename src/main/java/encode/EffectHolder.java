/*
 * Holds position, size, timers, grid cell and identity for one effect in the world, and forwards
 * every update and draw to its attached Effect, so effect must be assigned before the holder is
 * updated or drawn.
 */
package encode;

import javax.microedition.lcdui.Graphics;

public final class EffectHolder extends GameObject
{
	public Effect effect;
	public int x;
	public int y;
	public int width;
	public int height;
	public int frame;
	public int timer2;
	public byte kind;
	public short id;
	public boolean visible;
	public boolean enabled;
	public short gridY;
	public short gridX;
	public short gridIndex;
	/** Gem battle: the type of a flying particle; for a sliding gem, five times its snap distance. */
	public short effectType;

	public EffectHolder()
	{
		this.frame = 0;
		this.kind = 0;
	}

	public EffectHolder(final int posX, final int posY)
	{
		this.frame = 0;
		this.kind = 0;
		this.posX = posX;
		this.posY = posY;
	}

	/**
	 * Grid coordinates double as posX and posY; gridX, gridY and id are narrowed to short, so
	 * values outside the short range wrap.
	 */
	public EffectHolder(final int gridX, final int gridY, final int id)
	{
		this.frame = 0;
		this.kind = 0;
		this.posX = gridX;
		this.posY = gridY;
		this.gridX = (short) gridX;
		this.gridY = (short) gridY;
		this.id = (short) id;
	}

	public final void update()
	{
		this.effect.update();
	}

	public final void draw(final Graphics graphics)
	{
		this.effect.paint(graphics);
	}
}
