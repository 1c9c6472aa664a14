package encode;

import javax.microedition.lcdui.Graphics;

/** A cell of the room editor's tile strip: the tile of its slot; the strip writes the label above. */
final class BuildSlotItem extends MenuItem {
    private final int slot;

    BuildSlotItem(RoomEditor owner, String label, Action action, int slot) {
        super(label, action);
        this.slot = slot;
    }

    public final void paint(Graphics g, int x, int y) {
        World.tileSheet.drawFrame(slot, x, y, 0, Graphics.HCENTER | Graphics.VCENTER, g);
    }
}
