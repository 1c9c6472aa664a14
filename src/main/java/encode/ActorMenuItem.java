/*
 * Paints an actor's detail panel in a grid menu: the sprite with an optional enemy health bar
 * beside it, then a text column of name, level, bonus, a horizontally scrolling description and an
 * optional city line. One y cursor advances 15 scaled pixels per drawn line, so skipped lines
 * leave no gap.
 */
package encode;

import encode.main.GameMidlet;
import encode.main.Game;

import javax.microedition.lcdui.Graphics;

final class ActorMenuItem extends MenuItem {
   private final Actor actor;
   private final Pet enemy;
   private final ScrollText scrollText;

   ActorMenuItem(String label, Action action, Actor actor, Pet enemy, ScrollText scrollText) {
      super(label, action);
      this.actor = actor;
      this.enemy = enemy;
      this.scrollText = scrollText;
   }

   public final void paint(Graphics g, int x, int y) {
      int pos = ItemGridMenu.gridWidth / 2;
      this.actor.paintAt(g, (pos), 37 * Scale.factor, false);
      TextRenderer renderer;
      String line;
      if(this.enemy != null) {
         this.enemy.paintHealthBar(g, pos + 15 * Scale.factor, 37 * Scale.factor, this.actor.mode);
      }

      // pos is reused as that y cursor, starting 40 scaled pixels down.
      pos = 40 * Scale.factor;
      renderer = Game.textRenderer;
      line = Strings.nameLabel + this.actor.name;
      renderer.drawString(g, line, 0, pos, 0);
      // The player's panel shows the shared GameMidlet.stats bonus instead of the actor's own
      // level fields.
      if(this.actor.id == GameMidlet.player.id) {
         if(GameMidlet.stats.bonus > 0 || GameMidlet.stats.bonusPercent > 0) {
            Game.textRenderer.drawString(g, Strings.statLabels[0] + GameMidlet.stats.bonus + " + " + GameMidlet.stats.bonusPercent + "%", 0, pos += 15 * Scale.factor, 0);
         }
      } else if(this.actor.level > 0 || this.actor.levelProgress > 0) {
         renderer = Game.textRenderer;
         line = Strings.statLabels[0] + this.actor.level + " + ";
         // The percent part is dropped when zero: level 3 with progress 0 draws the label, 3 and a
         // bare trailing plus.
         String suffix = this.actor.levelProgress > 0?this.actor.levelProgress + "%":"";
         renderer.drawString(g, line + suffix, 0, pos += 15 * Scale.factor, 0);
      }

      if(this.actor.bonus > 0 || this.actor.bonusPercent > 0) {
         renderer = Game.textRenderer;
         line = Strings.statLabels[1] + this.actor.bonus + " + ";
         String suffix = this.actor.bonusPercent > 0?this.actor.bonusPercent + "%":"";
         renderer.drawString(g, line + suffix, 0, pos += 15 * Scale.factor, 0);
      }

      // The x argument is overwritten as the description's leftward shift; it stays 0 unless the
      // text is wider than 125 scaled pixels and the offset is non-negative.
      x = 0;
      if(this.scrollText.length > 125 * Scale.factor) {
         this.scrollText.scroll(100 * Scale.factor);
         if(this.scrollText.offset >= 0) {
            x = this.scrollText.offset;
         }
      }

      Game.textRenderer.drawString(g, this.scrollText.text, 0 - x, pos += 15 * Scale.factor, 0);
      if(this.actor.slots[1] != -1) {
         // Drawn below the description without advancing pos.
         Game.textRenderer.drawString(g, CityScene.describeCity(), 0, pos + 15 * Scale.factor, 0);
      }

   }
}
