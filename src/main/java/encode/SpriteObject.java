/*
 * Drawable map element that resolves its unit from typeId and draws it with its transform,
 * skipping it when it lies outside the camera view. The unit supplies the offset and the icon id,
 * which indexes either a sheet region or a prepared image region depending on fromPool and
 * World.effectKind. update does nothing.
 */
package encode;

import javax.microedition.lcdui.Graphics;

public final class SpriteObject extends Element {
   public short frameId;
   public short typeId;
   public byte transform;
   /**
    * Selects the prepared-region path in paint; both branches look up the unit the same way.
    */
   public boolean fromPool = false;

   public SpriteObject() {
   }

   public SpriteObject(int kind, int posX, int posY, int frameId, short typeId) {
      // kind is narrowed to a byte and frameId to a short, so larger values wrap.
      this.kind = (byte)kind;
      this.posX = posX;
      this.posY = posY;
      this.frameId = (short)frameId;
      this.typeId = typeId;
   }

   public final void paint(Graphics graphics) {
      Unit unit;
      if (this.fromPool) {
         unit = Icons.getUnit(this.typeId);
      } else {
         unit = Icons.getUnit(this.typeId);
      }

      // Non-pooled sprites draw a sheet region scaled by Scale.factor and are culled in scale
      // units. Pooled ones, or effect kinds 68-70, use a prepared ImageRegion culled in pixels.
      if (!this.fromPool && World.effectKind != 68 && World.effectKind != 69 && World.effectKind != 70) {
         FrameRegion region = Icons.frames[unit.iconId];
         // The sprite is kept if it reaches the camera window widened by the region's size on each
         // side, with every term multiplied by GameObject.scale.
         if ((this.posX + unit.offsetX + region.width) * GameObject.scale >= Camera.getInstance().scrollX
            && (this.posX + unit.offsetX - region.width) * GameObject.scale
               <= Camera.getInstance().scrollX + encode.main.Game.screenWidth
            && (this.posY + unit.offsetY + region.height) * GameObject.scale >= Camera.getInstance().scrollY
            && (this.posY + unit.offsetY - region.height) * GameObject.scale
               <= Camera.getInstance().scrollY + encode.main.Game.screenHeight) {
            // Draw origin is (posX + offsetX, posY + offsetY) times scale.
            int drawX = (this.posX + unit.offsetX) * GameObject.scale;
            int drawY = (this.posY + unit.offsetY) * GameObject.scale;
            // The source rectangle is scaled by Scale.factor and the destination by
            // GameObject.scale; anchor 0 means top-left.
            graphics.drawRegion(
               Icons.getImage((int)region.imageIndex).image,
               region.srcX * Scale.factor,
               region.srcY * Scale.factor,
               region.width * Scale.factor,
               region.height * Scale.factor,
               this.transform,
               drawX,
               drawY,
               0
            );
         }
      } else {
         short regionId = unit.iconId;
         int drawX = (this.posX + unit.offsetX) * GameObject.scale;
         int drawY = (this.posY + unit.offsetY) * GameObject.scale;
         ImageRegion imageRegion;
         // Here the test is in pixels: the sprite is visible if its region, starting at drawX and
         // drawY, overlaps the screen window.
         if ((imageRegion = Icons.getRegion(regionId)).width + drawX >= Camera.getInstance().scrollX
            && drawX <= Camera.getInstance().scrollX + encode.main.Game.screenWidth
            && imageRegion.height + drawY >= Camera.getInstance().scrollY
            && drawY <= Camera.getInstance().scrollY + encode.main.Game.screenHeight) {
            // A region whose id is -1 is not drawn.
            if (imageRegion.id != -1) {
               graphics.drawRegion(imageRegion.image, 0, 0, imageRegion.width, imageRegion.height, this.transform, drawX, drawY, 0);
               return;
            }
         }
      }
   }

   public final void update() {
   }
}
