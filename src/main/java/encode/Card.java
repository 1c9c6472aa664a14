package encode;

import encode.main.Game;

import javax.microedition.lcdui.Graphics;

/**
 * A card of the card game. Its position moves towards a target by halving the gap each step. Its
 * suit and rank come from type.
 */
public final class Card
{
    public int currentX;
    public int currentY;
    public int targetX;
    public int targetY;
    public int suit;
    public int rank;
    public int speed;
    public byte type;
    public byte direction;
    public int colour;
    public int[] table;
    public boolean flipped;
    public boolean active;
    /** Marked in the rack for the next play. */
    public boolean selected;
    /** Drawn as a blank card until its deal animation ends. */
    public boolean hidden;
    
    public Card(final byte n) {
        this.type = n;
        this.direction = 0;
        // suit is type % 4 and rank is type / 4. For type 6, suit is 2 and rank is 1. colour is 0
        // for suits 0-1 and 1 otherwise.
        this.suit = this.type % 4;
        this.rank = this.type / 4;
        this.colour = ((this.suit < 2) ? 0 : 1);
        // Identity table: each index 0..12 maps to itself.
        final int[] table = new int[13];
        table[1] = 1;
        table[2] = 2;
        table[3] = 3;
        table[4] = 4;
        table[5] = 5;
        table[6] = 6;
        table[7] = 7;
        table[8] = 8;
        table[9] = 9;
        table[10] = 10;
        table[11] = 11;
        table[12] = 12;
        this.table = table;
    }
    
    public Card(final byte b, final boolean flipped) {
        this(b);
        if (flipped) {
            // Each index maps to the value two below it, wrapping so 0 maps to 11 and 1 to 12.
            // Index 2 keeps the default 0.
            final int[] table = new int[13];
            table[0] = 11;
            table[1] = 12;
            table[3] = 1;
            table[4] = 2;
            table[5] = 3;
            table[6] = 4;
            table[7] = 5;
            table[8] = 6;
            table[9] = 7;
            table[10] = 8;
            table[11] = 9;
            table[12] = 10;
            this.table = table;
        }
    }
    
    public final void paint(final Graphics graphics) {
        Game.cardRenderer.draw(graphics, this);
    }
    
    public final void paintFront(final Graphics graphics) {
        Game.cardRenderer.drawFront(graphics, this);
    }
    
    public final void paintBack(final Graphics graphics) {
        Game.cardRenderer.drawBack(graphics, this);
    }
    
    public final void paintFlipped(final Graphics graphics, final boolean b) {
        Game.cardRenderer.drawFlipped(graphics, this, b);
    }
    
    // Moves halfway towards the target each step: -1 already there, 0 snapped, 2 close, 1 still moving.
    // The card screen keeps the horizontal target in targetY and the vertical one in targetX.
    public final int step() {
        final int tx = this.targetY;
        final int ty = this.targetX;
        if (this.currentX == tx && this.currentY == ty) {
            return -1;
        }
        // Snaps once each halved gap is at most 1. Integer division truncates toward zero, so a
        // step never overshoots. From 0 to 10, x goes 5, then 7, then snaps to 10.
        if (Math.abs((tx - this.currentX) / 2) <= 1 && Math.abs((ty - this.currentY) / 2) <= 1) {
            this.currentX = tx;
            this.currentY = ty;
            return 0;
        }
        this.currentX += (tx - this.currentX) / 2;
        this.currentY += (ty - this.currentY) / 2;
        // Counts as close once within speed / 5. For example, speed 50 means within 10.
        if (MathUtil.distance(this.currentX, this.currentY, tx, ty) <= this.speed / 5) {
            return 2;
        }
        return 1;
    }
}
