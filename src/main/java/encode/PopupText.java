/*
 * Floating number or text popup that rises briefly, then drifts by a fixed step each tick until it
 * removes itself from the game's popup list. An optional start delay holds it invisible and still.
 * The game calls tick to move it and paint to draw it, either as text in the regular or bold font
 * or as a signed value with an icon.
 */
package encode;

import encode.main.Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Floating text or value with an optional icon
public final class PopupText {
    private int screenY;
    private int screenX;
    private int delay;
    private String text;
    private byte yStep;
    private Image icon;
    private int age;
    private boolean isText;
    private byte fontIndex;

    public PopupText(final int screenX, final int screenY, final int value, final int yStep, final Image icon, final int delay) {
        this.text = "";
        this.isText = false;
        this.fontIndex = -1;
        this.delay = delay;
        this.yStep = (byte)yStep;
        this.screenX = screenX;
        this.screenY = screenY;
        // Positive values get a plus sign, negatives keep their minus, and zero shows nothing: 5
        // gives "+5", -3 gives "-3".
        if (value > 0) {
            this.text = "+";
        }
        this.text = new StringBuffer(String.valueOf(this.text)).append(value).toString();
        if (value == 0) {
            this.text = "";
        }
        this.icon = icon;
        this.isText = false;
        this.fontIndex = -1;
    }

    public PopupText(final int screenX, final int screenY, final String text, final int yStep, final int fontIndex, final int delay) {
        this.text = "";
        this.isText = false;
        this.fontIndex = -1;
        this.delay = delay;
        this.yStep = (byte)yStep;
        this.screenX = screenX;
        this.screenY = screenY;
        this.text = text;
        this.age = 0;
        this.isText = true;
        this.fontIndex = (byte)fontIndex;
    }

    public final void tick() {
        // While delayed, neither age nor position changes, and paint draws nothing.
        if (this.delay > 0) {
            --this.delay;
            return;
        }
        ++this.age;
        // After 40 ticks it leaves the popup list; it still moves on this tick.
        if (this.age > 40) {
            this.icon = null;
            Game.popups.removeElement(this);
        }
        // With yStep 1 it moves -2 on ages 1 and 2, then +1 on every later tick.
        if (this.age < 3) {
            this.screenY += -2 * this.yStep;
        }
        else {
            this.screenY += this.yStep;
        }
    }

    public final void paint(final Graphics graphics) {
        if (this.delay > 0) {
            return;
        }
        int scale = Scale.factor;
        // On the board screen, while paused or in its menu, positions are drawn unscaled.
        if (Game.currentScreen == BoardScreen.instance && (BoardScreen.paused || BoardScreen.inMenu)) {
            scale = 1;
        }
        TextRenderer textRenderer = Game.font;
        if (this.isText) {
            // Font index 0 selects bold; any other index selects the regular font.
            if (this.fontIndex == 0) {
                textRenderer = Game.boldFont;
            }
            else {
                textRenderer = Game.font;
            }
        }
        textRenderer.drawString(graphics, this.text, this.screenX * scale, this.screenY * scale, 2);
        // Only numeric popups draw their icon, centred horizontally with its bottom at the text
        // position.
        if (!this.isText && this.icon != null) {
            graphics.drawImage(this.icon, this.screenX * scale, this.screenY * scale, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }
}
