package encode;

import encode.main.GameMidlet;
import encode.main.MainCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the actor, its health bar when an enemy is given, then stat rows stacked downward from
 * 40*scale. Each drawn row advances pos by 15*scale, so a skipped row leaves no gap.
 */
final class ActorMenuItem extends MenuItem {
   private final Actor actor;
   private final Enemy enemy;
   private final TextLine scrollText;

   ActorMenuItem(String label, Menu menu, Actor actor, Enemy enemy, TextLine scrollText) {
      super(label, menu);
      this.actor = actor;
      this.enemy = enemy;
      this.scrollText = scrollText;
   }

   public final void paint(Graphics g, int x, int y) {
      int pos = ItemGridMenu.gridWidth / 2;
      this.actor.draw(g, (pos), 37 * Metrics.scale, false);
      TextRenderer renderer;
      String line;
      if(this.enemy != null) {
         this.enemy.paintHealthBar(g, pos + 15 * Metrics.scale, 37 * Metrics.scale, this.actor.facing);
      }

      pos = 40 * Metrics.scale;
      renderer = MainCanvas.textRenderer;
      line = Texts.nameLabel + this.actor.name;
      renderer.drawText(g, line, 0, pos, 0);
      // The player's row shows the global stat bonuses. Any other actor shows its own level
      // instead, and only when level or progress is positive.
      if(this.actor.kind == GameMidlet.player.kind) {
         if(GameMidlet.stats.bonusA > 0 || GameMidlet.stats.bonusB > 0) {
            MainCanvas.textRenderer.drawText(g, Texts.statLabels[0] + GameMidlet.stats.bonusA + " + " + GameMidlet.stats.bonusB + "%", 0, pos += 15 * Metrics.scale, 0);
         }
      } else if(this.actor.level > 0 || this.actor.levelProgress > 0) {
         renderer = MainCanvas.textRenderer;
         line = Texts.statLabels[0] + this.actor.level + " + ";
         String suffix = this.actor.levelProgress > 0?this.actor.levelProgress + "%":"";
         renderer.drawText(g, line + suffix, 0, pos += 15 * Metrics.scale, 0);
      }

      if(this.actor.bonus > 0 || this.actor.bonusPercent > 0) {
         renderer = MainCanvas.textRenderer;
         line = Texts.statLabels[1] + this.actor.bonus + " + ";
         String suffix = this.actor.bonusPercent > 0?this.actor.bonusPercent + "%":"";
         renderer.drawText(g, line + suffix, 0, pos += 15 * Metrics.scale, 0);
      }

      x = 0;
      // Scrolls only text wider than 125*scale. A negative offset draws the text unshifted.
      if(this.scrollText.length > 125 * Metrics.scale) {
         this.scrollText.scroll(100 * Metrics.scale);
         if(this.scrollText.offset >= 0) {
            x = this.scrollText.offset;
         }
      }

      MainCanvas.textRenderer.drawText(g, this.scrollText.text, 0 - x, pos += 15 * Metrics.scale, 0);
      // The city line is drawn one row below the scroll text without advancing pos.
      if(this.actor.slots[1] != -1) {
         MainCanvas.textRenderer.drawText(g, CityScene.describeCity(), 0, pos + 15 * Metrics.scale, 0);
      }

   }
}
