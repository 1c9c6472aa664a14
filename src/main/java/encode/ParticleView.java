/*
 * Draws one box from an effect holder and moves it each tick. The position is scaled by
 * Scale.factor but the size is not.
 */
package encode;

import javax.microedition.lcdui.Graphics;

final class ParticleView extends Effect
{

    ParticleView(FarmScene farmscene, EffectHolder particle)
    {
        this.particle = particle;
    }

    public final void draw(Graphics g)
    {
        ScrollList.fillBox(particle.posX * Scale.factor, particle.posY * Scale.factor, particle.width, particle.height, 5921542, g);
    }

    public final void update()
    {
        // While posY is below timer2, y is added to posX and x to posY, and x grows by one so the
        // fall speeds up. After that, both speeds are zeroed.
        if(particle.posY < particle.timer2)
        {
            particle.posX += particle.y;
            particle.posY += particle.x;
            particle.x++;
        } else
        {
            particle.y = 0;
            particle.x = 0;
        }
    }

    private final EffectHolder particle;
}
