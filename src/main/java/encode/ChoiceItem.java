/*
 * Grid-menu entry for one choice: paint draws frame number index of the city map view centered in
 * its cell, and onActivate fills the message panel when this entry is the selected one.
 */
package encode;

import encode.main.GameMidlet;

import javax.microedition.lcdui.Graphics;

final class ChoiceItem extends MenuItem {

    private final int index;

    private final String[] descriptions;

    ChoiceItem(CityScene scene, String title, Action action, int index, String[] descriptions) {
        super(title, action);
        this.index = index;
        this.descriptions = descriptions;
    }

    public final void paint(Graphics g, int xPos, int yPos) {
        CityScene.mapView.drawFrame(index, xPos + ItemGridMenu.cellSize / 2, yPos + ItemGridMenu.cellSize / 2, 0, 3, g);
    }

    public final void onActivate() {
        // Choice entries sit after the gift-shop items in the grid, so the selection is shifted by
        // that count; with 5 shop items, selectedIndex 7 matches index 2.
        if (ItemGridMenu.needsRepaint && ItemGridMenu.selectedIndex - GiftShop.getInstance().items.size() == index) {
            ItemGridMenu.resetMessages();
            ItemGridMenu.addMessage(Texts.choiceLabel + Texts.choiceNames[index]);
            ItemGridMenu.addMessage(Texts.descriptionLabel + descriptions[index] + Texts.descriptionSuffix);
            ItemGridMenu.addMessage(Texts.playerLabel + GameMidlet.player.coinsText);
        }
    }
}
