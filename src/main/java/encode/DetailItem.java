/*
 * Grid-menu entry showing one sprite template: paint draws it centered in its cell, and onActivate
 * rewrites the message panel with name, price, first stat and the player's coins when this entry's
 * slot is selected.
 */
package encode;

import encode.main.GameMidlet;

import javax.microedition.lcdui.Graphics;

final class DetailItem extends MenuItem {

    private final SpriteBase template;

    private final int index;

    DetailItem(CityScene cityScene, String label, Action action, SpriteBase item, int slot) {
        super(label, action);
        template = item;
        index = slot;
    }

    public final void paint(Graphics g, int xPos, int yPos) {
        template.drawFrame(g, xPos + ItemGridMenu.cellSize / 2, yPos + ItemGridMenu.cellSize / 2, 3);
    }

    public final void onActivate() {
        if (ItemGridMenu.needsRepaint && index == ItemGridMenu.selectedIndex) {
            ItemGridMenu.resetMessages();
            String label = "";
            // animState 20 and 10 each get their own name prefix; any other state leaves the name
            // bare.
            if (template.animState == 20) {
                label = Texts.stateTwentyPrefix;
            } else if (template.animState == 10) {
                label = Texts.stateTenPrefix;
            }
            label = label + template.name;
            ItemGridMenu.addMessage(label);
            // Both price fields go to formatPrice with false, and the result becomes the second
            // message line.
            ItemGridMenu.addMessage(encode.main.Game.formatPrice(template.prices[0], template.prices[1], false));
            // Assumes template is a SpriteFrame. Any other subclass throws ClassCastException
            // here.
            ItemGridMenu.addMessage(Strings.statLabels[0] + ((SpriteFrame) template).shiftX);
            ItemGridMenu.addMessage(Texts.playerLabel + GameMidlet.player.coinsText);
        }
    }
}
