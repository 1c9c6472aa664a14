/*
 * Draws a rounded bubble with an arrow image under it and shows it for a set number of ticks.
 * setup wraps and measures the text, tick counts the timer down and reports expiry, and paint
 * draws four corner frames, filled edges, a one-pixel border, the arrow and the lines of text.
 * Corner sprites and arrow images for both styles are loaded once, in the static block.
 */
package encode;

import encode.main.Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tooltip
{
  /**
   * Ticks left; tick reports expiry at 0, and a negative duration never reaches 0.
   */
  private int timer;
  private int x;
  /**
   * x and y mark the arrow point and are multiplied by the scale at paint time; the box is centred
   * on x and its bottom sits at y.
   */
  private int y;
  public int height;
  private int width;
  private static short cornerSize;
  String[] lines;
  private static SpriteSheet[] cornerSprites;
  private static Image[] arrowImages;
  private byte style = 0;

  public void setPosition(int x, int y)
  {
    this.x = x;
    this.y = y;
  }

  public Tooltip() {
  }

  public Tooltip(int duration, String text, byte style)
  {
    this.style = style;
    setup(duration, text);
  }

  /**
   * On the paused or menu board, paint uses scale 1, so the position is clamped in raw pixels: y 5
   * with height 30 becomes 40, and x 10 becomes 32.
   */
  public boolean tick() {
    if (this.timer > 0) this.timer -= 1;
    if (this.timer == 0) return true;
    if (Game.currentScreen == BoardScreen.instance) if ((BoardScreen.paused) || (BoardScreen.inMenu)) {
        if (this.y - this.height < 0) this.y = (this.height + 10);
        if (this.x - 30 < 0) this.x = (30 + 2);
        if (this.x + 30 > Game.screenWidth) this.x = (Game.screenWidth - 30 - 10);
      }
    return false;
  }

  public void setup(int duration, String text) {
    // Width starts at 80 scaled units and wraps at width minus 25; a single line shrinks the box
    // to text width plus 20, but never below 30 scaled units. Height is 4 + lines × lineHeight +
    // 4, raised to at least two corners (16).
    this.width = (80 * Scale.factor);
    this.lines = Game.font.wrap(text, this.width - 25);
    this.height = (4 + this.lines.length * Scale.lineHeight + 4);
    if (this.height < cornerSize << 1) this.height = (cornerSize << 1);
    if (this.lines.length == 1) this.width = (Game.font.stringWidth(this.lines[0]) + 20);
    if (this.width < 30 * Scale.factor) this.width = (30 * Scale.factor);
    this.timer = duration;
  }

  public void paint(Graphics graphics)
  {
    int scale = Scale.factor;
    if (Game.currentScreen == BoardScreen.instance)
      if ((BoardScreen.paused) || (BoardScreen.inMenu)) scale = 1;
    int left = this.x * scale - this.width / 2;
    int top = this.y * scale - this.height;
    // style indexes the two-element sprite and arrow arrays, so only 0 and 1 are valid.
    int fillColor = this.style == 1 ? 16773580 : 16777215;
    int borderColor = this.style == 1 ? 14957056 : 1;
    cornerSprites[this.style].drawFrameAt(0, left, top, 0, graphics);
    cornerSprites[this.style].drawFrameAt(1, left + this.width - cornerSize, top, 0, graphics);
    cornerSprites[this.style].drawFrameAt(3, left, top + this.height - cornerSize, 0, graphics);
    cornerSprites[this.style].drawFrameAt(2, left + this.width - cornerSize, top + this.height - cornerSize, 0, graphics);
    graphics.setColor(fillColor);
    graphics.fillRect(left + cornerSize, top, this.width - (cornerSize << 1), cornerSize);
    graphics.fillRect(left + cornerSize, top + this.height - cornerSize, this.width - (cornerSize << 1), cornerSize - 1);
    graphics.fillRect(left, top + cornerSize, this.width, this.height - (cornerSize << 1));
    graphics.setColor(borderColor);
    graphics.fillRect(left + cornerSize, top, this.width - (cornerSize << 1), 1);
    graphics.fillRect(left + cornerSize, top + this.height - 1, this.width - (cornerSize << 1), 1);
    graphics.fillRect(left, top + cornerSize, 1, this.height - (cornerSize << 1));
    graphics.fillRect(left + this.width - 1, top + cornerSize, 1, this.height - (cornerSize << 1));
    graphics.drawImage(arrowImages[this.style], this.x * scale, this.y * scale - 1, Graphics.HCENTER | Graphics.TOP);
    byte lineHeight = Scale.lineHeight;
    for (int line = 0; line < this.lines.length; line++)
      Game.font.drawString(graphics, this.lines[line], this.x * scale - this.width / 2 + this.width / 2, this.y * scale - this.height / 2 + line * lineHeight - this.lines.length * lineHeight / 2, 2);
  }

  static
  {
    cornerSprites = new SpriteSheet[2];
    arrowImages = new Image[2];

    // Opening the UI pack replaces ResourcePack's shared instance and release clears it, so this
    // class must not first load while another pack is being read.
    ResourcePack.open(Strings.uiPack);

    cornerSize = 8;

    cornerSprites[0] = SpriteSheet.load("c", cornerSize, cornerSize);
    cornerSprites[1] = SpriteSheet.load("cB", cornerSize, cornerSize);

    arrowImages[0] = ResourcePack.loadImage("ar");
    arrowImages[1] = ResourcePack.loadImage("ara");

    ResourcePack.release();
  }
}
