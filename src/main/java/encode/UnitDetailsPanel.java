/*
 * Full-screen page describing a caught unit. It clears to the background, then draws the unit, its
 * name, its amount with a percentage, a total, a catch label and an optional icon. Everything is
 * centred horizontally and stacked below a top line worked out from the list row height, the
 * margin, the scale and the popup offset.
 */
package encode;

import encode.main.Game;

import javax.microedition.lcdui.Graphics;

final class UnitDetailsPanel extends MenuItem
{
    private final Actor unit;
    private final byte amount;
    private final byte percent;
    private final int total;
    private final short iconId;
    
    UnitDetailsPanel(final FishingScreen gameScreen, final String label, final Action action, final Actor unit, final byte amount, final byte percent, final int total, final short iconId) {
        // The label argument is dropped, so the entry has no text of its own and paint draws
        // everything.
        super(null, action);
        this.unit = unit;
        this.amount = amount;
        this.percent = percent;
        this.total = total;
        this.iconId = iconId;
    }
    
    @Override
    public final void paint(final Graphics graphics, final int x, final int y) {
        Game.drawBackground(graphics);
        // With Scale.factor 1, rowHeight 20, margin 2 and popupY 0, top = 20 + 4 + 10 + 0 + 0 =
        // 34; each extra scale step adds 40 more.
        final int top = ScrollList.rowHeight + (Scale.margin << 1) + 10 * Scale.factor + 30 * (Scale.factor - 1) + ItemGridMenu.popupY;
        // Text rows sit 1 to 4 line heights below top. The icon is centred 6 lines down.
        final byte line = Scale.lineHeight;
        // The unit is drawn at top itself, and the text rows go below it.
        this.unit.paintAt(graphics, Game.screenWidth / 2, top, false);
        Game.textRenderer.drawString(graphics, new StringBuffer(String.valueOf(Strings.nameLabel)).append(this.unit.name).toString(), Game.screenWidth / 2, top + line, 2);
        // For an amount of 3 and a percent of 25, the row reads as the stat label followed by 3
        // (25%).
        Game.textRenderer.drawString(graphics, new StringBuffer(String.valueOf(Strings.statLabels[3])).append(this.amount).append(" (").append(this.percent).append("%)").toString(), Game.screenWidth / 2, top + (line << 1), 2);
        Game.textRenderer.drawString(graphics, new StringBuffer(String.valueOf(Strings.totalLabel)).append(this.total).toString(), Game.screenWidth / 2, top + line * 3, 2);
        Game.textRenderer.drawString(graphics, new StringBuffer(String.valueOf(Strings.catchLabel)).append(": ").toString(), Game.screenWidth / 2, top + (line << 2), 2);
        // -1 means no icon. Otherwise the item with that id must be a PlainSprite, or the cast
        // fails.
        if (this.iconId != -1) {
            final PlainSprite plainScreen;
            (plainScreen = (PlainSprite)Icons.getTemplate(this.iconId)).drawFrame(graphics, Game.screenWidth / 2, top + line * 6, 3);
        }
    }
}
