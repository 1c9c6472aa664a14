/*
 * Base screen holding three soft-key menu items, together with static layout metrics that other
 * classes share. update() handles touches on the soft-key bar, two top corner touch regions and
 * the hardware select and soft keys, routing each to activateMenu, which runs an item's action or
 * else passes its id to onKeyPressed. Subclasses override the empty hooks and call these update
 * and paint methods from their own.
 */
package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import javax.microedition.lcdui.Graphics;

public class Scale
{
  /**
   * Multiplier for touch regions and insets, 1 by default.
   */
  public static int factor = 1;
  public static int fontHeight;
  public static int gap;
  public static int lineGap;
  public static int padding;
  public static int margin;
  public MenuItem leftMenu;
  public MenuItem centerMenu;
  public MenuItem rightMenu;
  public static byte smallGap;
  public static byte mediumGap;
  public static byte lineHeight;
  public static byte iconSize;
  public boolean dirty;
  /**
   * Records that the first corner toggle muted the sound, so turning the toggle off again restores
   * it.
   */
  public static boolean soundWasOn = false;
  private static byte pendingKeyA = 0;
  private static byte pendingKeyB = 0;
  private static byte pendingKeyC = 0;
  
  public void onEnter() {}
  
  public void onPointerDragged(int x) {}
  
  public void paint(Graphics g)
  {
    Game.drawBackground(g);
    Game.skin.drawSoftKeys(g, leftMenu, centerMenu, rightMenu);
  }
  
  public void onKeyDown(int k) {}
  
  public void onKeyPressed(int key) {}
  
  /**
   * A touch activation clears the menu and touch flags and closes the overlay before the item
   * runs; a null item leaves all of these untouched.
   */
  private void activate(MenuItem menuItem)
  {
    if (menuItem != null)
    {
      Game.menuRequested = false;
      Game.touchActive = false;
      Game.closeOverlay();
      activateMenu(menuItem);
    }
  }
  
  public void update()
  {
    if (Game.touchActive)
    {
      if (Game.pointerIn(0, Game.areas[0].top, Game.screenWidth - 1, Game.barHeight)) {
        switch (Game.skin.getPressedIndex())
        {
        case 0: 
          // Soft-key bar touches act only at density 0.
          if (Game.density == 0) {
            activate(leftMenu);
          }
          break;
        case 1: 
          if (Game.density == 0) {
            activate(centerMenu);
          }
          break;
        case 2: 
          if (Game.density == 0) {
            activate(rightMenu);
          }
          break;
        }
      }
      pendingKeyA = (pendingKeyB = pendingKeyC = 0);
      if (Game.hasPointerEvent())
      {
        // The top-left corner toggles loadPending; switching it on mutes the sound and remembers
        // that it was on, and switching it off restores the sound only if it was remembered.
        if (Game.pointerIn(0, 0, 50 * factor, 50 * factor))
        {
          if (!SettingsMenu.loadPending)
          {
            if (MenuRow.soundOn)
            {
              soundWasOn = true;
              MenuRow.soundOn = false;
            }
          }
          else if (soundWasOn) {
            MenuRow.soundOn = true;
            soundWasOn = false;
          }
          SettingsMenu.loadPending = !SettingsMenu.loadPending;
          Game.canvas.sizeChanged(0, 0);
          Game.touchActive = false;
        }
        // Only on screen 9, a second region toggles loadPending together with option 4, and on the
        // main screen also sets or clears the saved flag.
        if (GameMidlet.screenId == 9) {
          if (Game.pointerIn(50, 0, 50 * factor, 50 * factor))
          {
            if (!SettingsMenu.loadPending)
            {
              SettingsMenu.loadPending = true;
              SettingsMenu.getInstance().optionValues[4] = 1;
              Game.canvas.refresh();
              Game.hud.playing = true;
              if (Game.currentScreen == MainScreen.getInstance())
              {
                SaveStore.getInstance().screen = MainScreen.getInstance();
                SaveStore.saved = true;
              }
            }
            else
            {
              SettingsMenu.loadPending = false;
              SettingsMenu.getInstance().optionValues[4] = 0;
              Game.canvas.refresh();
              if (Game.currentScreen == MainScreen.getInstance()) {
                SaveStore.saved = false;
              }
            }
            Game.touchActive = false;
          }
        }
      }
    }
    // Key 5 prefers the center item; without one it falls back to the left item, but only when
    // this object is the current screen.
    if (Game.isKeyPressed(5))
    {
      if (centerMenu != null)
      {
        Game.closeOverlay();
        activateMenu(centerMenu);
        return;
      }
      if (Game.currentScreen != this) {
        return;
      }
      activateMenu(leftMenu);
      return;
    }
    // Key 12 always triggers the left item.
    if (Game.isKeyPressed(12))
    {
      activateMenu(leftMenu);
      return;
    }
    if (Game.useAltSoftKey)
    {
      // With the alternate soft key, a latched key-13 press also counts, and the latch is cleared
      // once it has been used.
      if ((Game.isKeyPressed(13)) || (Game.keyLatched[13]))
      {
        Game.keyLatched[13] = false;
        activateMenu(rightMenu);
      }
    }
    else if (Game.isKeyPressed(13)) {
      activateMenu(rightMenu);
    }
  }
  
  public final void activateMenu(MenuItem menuItem)
  {
    // A null item does nothing; an item's action takes precedence, and only items without one send
    // their id to onKeyPressed.
    if (menuItem != null)
    {
      if (menuItem.action != null)
      {
        menuItem.action.perform();
        return;
      }
      onKeyPressed(menuItem.id);
    }
  }

  /** Width of a box's frame: ScrollList.drawFrame draws three one-pixel outlines. */
  public static int border = 3;
}
