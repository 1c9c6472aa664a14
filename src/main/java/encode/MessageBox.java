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
    public final void handleSoftKey(final int n) {
        switch (n) {
            case 0: {
                Game.returnToGame();
                MessageBox.instance = null;
            }
            default: {}
        }
    }

    public MessageBox() {
        this.textY = 0;
        super.okItem = new MenuItem(Strings.closeLabel, 0);
    }

    @Override
    public final void activate() {
        if (this.lines != null && this.lines.size() > 0) {
            Game.overlay = this;
        }
    }

    @Override
    public final void paint(final Graphics graphics) {
        this.textY = Game.screenHeight - Game.bottomMargin - this.height - 10;
        Game.messagePanel.drawPanel(graphics, 8, this.textY, Game.screenWidth - 16, this.height, 0);
        this.textY += 5 + Scale.margin - Scale.lineHeight / 2;
        for (int i = 0; i < this.lines.size(); ++i) {
            final String s = (String) this.lines.elementAt(i);
            Game.font.drawText(graphics, s, this.textX, this.textY + 3, 0);
            this.textY += Scale.lineHeight;
        }
        super.paint(graphics);
    }

    public final void setLines(final Vector lines) {
        this.lines = lines;
        this.height = this.lines.size() * Scale.lineHeight + (Scale.margin << 1) + 10;
        this.textX = 40;
        if (Game.screenWidth < 200) {
            this.textX = 20;
        }
    }
}
