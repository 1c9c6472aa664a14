/*
 * Shows a framed list of text lines as the game's overlay, closed by key 0. A single shared
 * instance is handed out by getInstance. Callers fill it with setLines, which also sizes the box,
 * then call activate to show it. Painting draws the frame above the bottom bar, then each line,
 * then the base screen's paint.
 */
package encode;

import encode.main.Game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MessageBox extends MapBase {
    private Vector lines;
    private static MessageBox instance;
    private int textY;
    private int height;
    private int textX;

    public static MessageBox getInstance() {
        if (MessageBox.instance == null) {
            MessageBox.instance = new MessageBox();
        }
        return MessageBox.instance;
    }

    @Override
    public final void onKeyPressed(final int key) {
        switch (key) {
            case 0: {
                Game.closeOverlay();
                // Dropping the shared instance makes the next getInstance build a fresh box with
                // no lines.
                MessageBox.instance = null;
            }
            default: {}
        }
    }

    public MessageBox() {
        this.textY = 0;
        super.leftMenu = new MenuItem(Strings.closeLabel, 0);
    }

    public final void activate() {
        // An empty or unset list is never shown.
        if (this.lines != null && this.lines.size() > 0) {
            Game.overlay = this;
        }
    }

    @Override
    public final void paint(final Graphics graphics) {
        // Recomputed on every paint so the running offset below does not drift between frames; the
        // box sits 10 pixels above the bottom bar.
        this.textY = Game.screenHeight - Game.barHeight - this.height - 10;
        ScrollList.drawFrame(graphics, 8, this.textY, Game.screenWidth - 16, this.height);
        this.textY += 5 + Scale.margin - Scale.lineHeight / 2;
        for (int i = 0; i < this.lines.size(); ++i) {
            final String line = (String) this.lines.elementAt(i);
            Game.font.drawString(graphics, line, this.textX, this.textY + 3, 0);
            this.textY += Scale.lineHeight;
        }
        // Called after the text so the base screen's drawing lands on top.
        super.paint(graphics);
    }

    public final void setLines(final Vector lines) {
        this.lines = lines;
        // Example: 3 lines, line height 12 and margin 4 give 36 + 8 + 10 = 54 pixels.
        this.height = this.lines.size() * Scale.lineHeight + (Scale.margin << 1) + 10;
        this.textX = 40;
        // Screens narrower than 200 pixels use a smaller left indent.
        if (Game.screenWidth < 200) {
            this.textX = 20;
        }
    }


    /** Drops the lines and closes the box if it is shown. */
    public final void clear() {
        this.lines = null;
        if (Game.overlay == this) {
            Game.closeOverlay();
        }
    }
}
