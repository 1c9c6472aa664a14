/*
 * Lives as long as its owner's timer2: each update counts it down and drops the owner from
 * World.list at zero or below, while drawing passes owner.x, iconIndex and iconSet to the shared
 * image from Particles.
 */
package encode;

import javax.microedition.lcdui.Graphics;

final class ExpiringEffect extends Effect
{
	private final EffectHolder owner;

	private final int iconIndex;

	private final int iconSet;

	ExpiringEffect(final Particles particles, final EffectHolder owner,
			final int iconIndex, final int iconSet)
	{
		this.owner = owner;
		this.iconIndex = iconIndex;
		this.iconSet = iconSet;
	}

	public final void draw(final Graphics graphics)
	{
		Particles.getCobayImage().drawFrame(this.owner.x, this.iconIndex, this.iconSet,
				0, 3, graphics);
	}

	public final void update()
	{
		--this.owner.timer2;
		if (this.owner.timer2 <= 0)
		{
			World.list.removeElement(this.owner);
		}
	}
}
