/*
 * Modal list of MenuRow entries drawn inside a skinned, centred box, with one or two label lines
 * to the left of each row's value area. show() takes the rows and labels, computes row positions
 * from font, density and scale metrics, and keeps the previous selection clamped to the new list.
 * update() moves the selection with keys 2 and 8, wrapping at both ends, and refreshSelection()
 * keeps only the selected row highlighted and makes its action the right soft key.
 */
package encode;

import encode.main.Game;

import javax.microedition.lcdui.Graphics;

public final class ListMenu
  extends ListMenuBase
{
  public static ListMenu instance;
  private MenuRow[] items;
  private String title;
  private int x;
  private int y;
  /**
   * Width grows by 88 pixels per density step, so density 1 gives 288.
   */
  private int width = 200 + Game.density * 88;
  private int height;
  private int selected;
  private int titleWidth;
  private String[][] labels;
  
  public static ListMenu getInstance()
  {
    if (instance == null) {
      return instance = new ListMenu();
    }
    return instance;
  }
  
  public final void onKeyPressed(int key)
  {
    switch (key)
    {
    // Key 0 closes the overlay, and every other key goes to the current screen underneath.
    case 0: 
      Game.closeOverlay();
      return;
    }
    Game.currentScreen.onKeyPressed(key);
  }
  
  public ListMenu()
  {
    // x comes from the screen width at construction, while y is recomputed on every show.
    x = ((Game.screenWidth - width) / 2);
  }
  
  public final void show(MenuRow[] rows, String caption, String[][] texts, MenuItem centerMenu)
  {
    leftMenu = new MenuItem(Strings.openLabel, 0);
    this.centerMenu = centerMenu;
    title = caption;
    items = rows;
    labels = texts;
    // rows must be nonempty because rows[0] is read; each row takes two row heights, so 3 rows of
    // height 20 add 120 below the title row, gap and text line.
    height = ScrollList.rowHeight + Scale.lineGap + Scale.lineHeight + (rows[0].height << 1) * rows.length + Game.density * 12;
    y = ((Game.screenHeight - Game.barHeight - height) / 2);
    for (int i = 0; i < rows.length; i++)
    {
      // Every row's value area is sized by the width of texts[0][0], so all rows share one left
      // edge for their values.
      rows[i].valueWidth = (width - 40 * (Game.density + 1) - Game.font.stringWidth(texts[0][0]));
      rows[i].valueX = (x + width - rows[i].valueWidth - 10 * (Game.density + 1));
      rows[i].y = (y + ScrollList.rowHeight + Scale.lineGap + Scale.lineHeight + (rows[0].height * i << 1));
    }
    // The selection from an earlier show is kept but clamped to the new last row.
    if (selected >= rows.length) {
      selected = (rows.length - 1);
    }
    titleWidth = (Game.font.stringWidth(caption) + 20 * Scale.factor);
    // The title tab is at least 50 plus 20 per scale factor wide.
    if (titleWidth < 50 + 20 * Scale.factor) {
      titleWidth = (50 + 20 * Scale.factor);
    }
    refreshSelection();
  }
  
  public final void update()
  {
    for (int i = 0; i < items.length; i++) {
      items[i].update();
    }
    int moved = 0;
    if (Game.isKeyPressed(2))
    {
      selected -= 1;
      if (selected < 0) {
        selected = (items.length - 1);
      }
      moved = 1;
    }
    else if (Game.isKeyPressed(8))
    {
      selected += 1;
      if (selected > items.length - 1) {
        selected = 0;
      }
      moved = 1;
    }
    if (moved != 0) {
      refreshSelection();
    }
    super.update();
  }
  
  /**
   * Clears every row before marking the selected one, so exactly one row stays highlighted.
   */
  private void refreshSelection()
  {
    for (int i = 0; i < items.length; i++) {
      items[i].setSelected(false);
    }
    items[selected].setSelected(true);
    rightMenu = items[selected].getAction();
  }
  
  public final void onPointerDragged(int key)
  {
    // Passes the value only to rows that report themselves selected, then to the base handler.
    for (int i = 0; i < items.length; i++) {
      if (items[i].isSelected()) {
        items[i].handleKey(key);
      }
    }
    super.onPointerDragged(key);
  }
  
  public final void paint(Graphics g)
  {
    Game.drawBackground(g);
    Game.skin.drawBox(g, x, y, height, width, 0, 0, ScrollList.colors[0], titleWidth, ScrollList.rowHeight, 1, 1, ScrollList.colors[2], ScrollList.colors[3], title);
    for (int i = 0; i < items.length; i++)
    {
      g.setClip(x + 4 * Scale.factor, y, width - 8 * Scale.factor, height);
      int labelX;
      // Labels start at the box's left inset and shift further left only when a long label would
      // otherwise reach the row's value area.
      if ((labelX = items[i].valueX - Game.font.stringWidth(labels[i][0]) - 5) > x + 4 * Scale.factor + 5) {
        labelX = x + 4 * Scale.factor + 5;
      }
      int labelCount = 2;
      // An empty second label means one line; the one- or two-line block is centred vertically on
      // the row.
      if (labels[i][1].equals("")) {
        labelCount = 1;
      }
      for (int line = 0; line < labelCount; line++) {
        Game.font.drawString(g, labels[i][line], labelX, items[i].y + items[i].height / 2 - Scale.lineHeight * labelCount / 2 + Scale.lineHeight * line, 0);
      }
      items[i].paint(g);
    }
    if (ScreenLayout.compactMode) {
      ScreenLayout.drawBackground(g);
    }
    super.paint(g);
  }
}
