/*
 * Menu item that draws a background frame and then the icon picked by iconIndex from iconIds, each
 * placed by its first offsets scaled by Scale.factor.
 */
package encode;

import javax.microedition.lcdui.Graphics;

final class ExpressionButton extends MenuItem {
   private final byte[] iconIds;
   private final int iconIndex;

   ExpressionButton(CityScene owner, String label, Action action, byte[] iconIds, int iconIndex) {
      super(label, action);
      this.iconIds = iconIds;
      this.iconIndex = iconIndex;
   }

   public final void paint(Graphics graphics, int x, int y) {
      SpriteFrame background = (SpriteFrame)Icons.getTemplate((short)0);
      // The vertical base is 21 plus 20 per extra scale step: at factor 2 it is y + 41 plus the
      // scaled offset.
      background.drawOverlay(graphics, 0, x + 2 + background.offsetsX[0] * Scale.factor, y + 21 + 20 * (Scale.factor - 1) + background.offsetsY[0] * Scale.factor, 0);
      SpriteFrame icon = (SpriteFrame)Icons.getTemplate(this.iconIds[this.iconIndex]);
      icon.drawOverlay(graphics, 0, x + 2 + icon.offsetsX[0] * Scale.factor, y + 21 + 20 * (Scale.factor - 1) + icon.offsetsY[0] * Scale.factor, 0);
   }
}
