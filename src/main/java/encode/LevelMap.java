/*
 * Drives the selectable list described below. Key and pointer input move levelIndex and subIndex.
 * layoutScroll and clampScroll derive the scroll limits and targets from itemHeight and the list
 * size, and update eases scrollPos toward scrollTarget with optional fling momentum. Confirming an
 * entry starts ServerConnector, and the reload command parses a downloaded list into GameMidlet's
 * name, host and port arrays for the current option. All scroll fields are static, so they are
 * shared across instances.
 */
package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrollable two-level list of level names for the avatar option in optionValues[4]. Collapsed, it
 * shows one row per level; expanded, the entries of the selected level are drawn as extra rows
 * under it. serverNames[option][level][0] is the level title and indices 1 and up are its entries.
 */
public final class LevelMap extends BaseScreen {
   public static LevelMap instance;
   /**
    * Index of the highlighted title row in the current option's serverNames.
    */
   public int levelIndex;
   private Image tileImage;
   /**
    * While true, the selected level's entries are drawn and subIndex selects among them.
    */
   private boolean expanded = false;
   /**
    * scrollTarget is where the view is heading and scrollPos is where it is drawn, both in pixels
    * from the list's top.
    */
   private static int scrollTarget;
   private static int scrollPos;
   /**
    * Keeps the low four bits left over from each easing step in update.
    */
   private static int scrollVelocity;
   private static int scrollStep;
   /**
    * maxScroll is the content height minus the visible height, never below 0.
    */
   private static int maxScroll;
   private static int viewHeight;
   private static int viewX;
   private static int viewY;
   /**
    * Index into the current option's serverLists of the next source that loadLevels tries.
    */
   private int loadIndex = 0;
   /**
    * Measured in hundredths of a second.
    */
   private long dragStartTime;
   /**
    * Set on release and decayed in update; 0 means no fling.
    */
   private int flingSpeed;
   private boolean dragging;
   private int dragStartPos;
   /**
    * frameCounter counts handleInput calls; dragStartFrame records it at sampled drag points and
    * is -1 after a release.
    */
   private long frameCounter;
   private long dragStartFrame;
   /**
    * Pointer y sampled every third drag tick, used to measure fling distance.
    */
   private int lastTouchY;

   public static LevelMap getInstance() {
      return instance == null ? (instance = new LevelMap()) : instance;
   }

   public final void onEnter() {
      super.onEnter();
      this.layoutScroll();
      this.loadIndex = 0;
      // The menus are rebuilt only if they are missing, which happens when Strings.openLabel was
      // null at the earlier initLists.
      if (leftMenu == null) {
         this.initLists();
      }

      this.clampScroll();
   }

   public LevelMap() {
      // The resource pack is opened and released around the single image load.
      ResourcePack.open(Strings.resourceFile);
      this.tileImage = ResourcePack.loadImage("tp");
      ResourcePack.release();
      this.initLists();
   }

   public final void onKeyPressed(int command) {
      // Command 0 connects when an entry is selected and otherwise toggles expansion; 1 reloads; 2
      // collapses, resets the selection and stops the connector.
      switch(command) {
      case 0:
         if (this.expanded && this.subIndex >= 1) {
            Game.showNotice(Strings.noticeText);
            ServerConnector.getInstance().chosenAt = System.currentTimeMillis();
            ServerConnector.getInstance().connect();
            return;
         } else {
            if (!this.expanded) {
               this.expanded = true;
               // The layout is redone before clampScroll so that maxScroll already counts the
               // entry rows.
               this.layoutScroll();
               this.subIndex = 1 + MathUtil.nonNegative(
                  GameMidlet.serverNames[SettingsMenu.getInstance().optionValues[4]][this.levelIndex].length - 1
               );
               this.clampScroll();
               return;
            }

            this.expanded = false;
            return;
         }
      case 1:
         this.loadLevels();
         return;
      case 2:
         this.expanded = false;
         this.levelIndex = 0;
         this.subIndex = 0;
         ServerConnector.getInstance().stop();
      // Case 2 falls into the empty default.
      default:
      }
   }

   public final void initLists() {
      if (Strings.openLabel != null) {
         // Ids 0, 1 and 2 match the cases in onKeyPressed, and the reload item exists only in
         // edition 0.
         leftMenu = new MenuItem(Strings.openLabel, 0);
         if (GameMidlet.edition == 0) {
            rightMenu = new MenuItem(Strings.reloadLabel, 1);
         }

         centerMenu = new MenuItem(Strings.exitLabel, 2);
      }
   }

   /**
    * Tries sources from loadIndex onward and skips unreadable ones by recursion; once all are
    * used, loadedMessage is shown and the index wraps to 0.
    */
   public final void loadLevels() {
      Game.showNotice(Strings.loadingMessage);
      if (this.loadIndex >= GameMidlet.serverLists[SettingsMenu.getInstance().optionValues[4]].length) {
         Game.showMessage(Strings.loadedMessage);
         this.loadIndex = 0;
      } else {
         String text;
         if ((text = GameMidlet.readText(GameMidlet.serverLists[SettingsMenu.getInstance().optionValues[4]][this.loadIndex]))
            == null) {
            ++this.loadIndex;
            this.loadLevels();
         } else {
            // The text before the first '*' is ignored, and each later part becomes one level.
            String[] sections = Game.textRenderer.split(text, "*");
            GameMidlet.serverPorts[SettingsMenu.getInstance().optionValues[4]] = new int[sections.length - 1][];
            GameMidlet.serverHosts[SettingsMenu.getInstance().optionValues[4]] = new String[sections.length - 1][];
            GameMidlet.serverNames[SettingsMenu.getInstance().optionValues[4]] = new String[sections.length - 1][];

            for (int section = 1; section < sections.length; section++) {
               String[] lines = Game.textRenderer.split(sections[section], "\n");
               GameMidlet.serverNames[SettingsMenu.getInstance().optionValues[4]][section - 1] = new String[lines.length - 1];
               GameMidlet.serverHosts[SettingsMenu.getInstance().optionValues[4]][section - 1] = new String[lines.length - 2];
               GameMidlet.serverPorts[SettingsMenu.getInstance().optionValues[4]][section - 1] = new int[lines.length - 2];
               GameMidlet.serverNames[SettingsMenu.getInstance().optionValues[4]][section - 1][0] = lines[0];

               for (int line = 1; line < lines.length - 1; line++) {
                  String[] fields = Game.textRenderer.split(lines[line], ":");
                  GameMidlet.serverNames[SettingsMenu.getInstance().optionValues[4]][section - 1][line] = fields[0];
                  GameMidlet.serverHosts[SettingsMenu.getInstance().optionValues[4]][section - 1][line - 1] = fields[1];
                  String cost = fields[2];
                  // The third field is parsed after its last character is dropped, so a field of
                  // five characters yields the int of its first four; a non-numeric rest throws
                  // NumberFormatException.
                  GameMidlet.serverPorts[SettingsMenu.getInstance().optionValues[4]][section - 1][line - 1] = Integer.parseInt(
                     cost.substring(0, cost.length() - 1)
                  );
               }
            }

            // Icons reload, state is cleared and the scroll is laid out again for the new sizes;
            // loadIndex then moves past this source, so the next reload tries the following one.
            Icons.reload();
            Game.clearState();
            this.layoutScroll();
            ++this.loadIndex;
         }
      }
   }

   public final void layoutScroll() {
      // While there is unread content, autoScroll is forced on, which hides the selector and
      // blocks tap selection.
      if (Game.unread > 0) {
         autoScroll = true;
      }

      int listWidth;
      // The width is capped at 176 or the screen width, whichever is less, then scaled; the list
      // is six rows tall.
      if ((listWidth = 176) > Game.screenWidth) {
         listWidth = Game.screenWidth;
      }

      ScrollList.getInstance().setup(Strings.listTitle, listWidth * Scale.factor, itemHeight * 6, 1);
      viewX = ScrollList.getInstance().x + 4;
      viewY = ScrollList.getInstance().y + ScrollList.rowHeight + Scale.gap;
      // viewHeight comes from ScrollList's width field, and the pointer test and clip use its
      // height field as the horizontal size.
      viewHeight = ScrollList.getInstance().width - (ScrollList.rowHeight + (Scale.gap << 1));
      // For example, 5 levels at itemHeight 20 with viewHeight 100 give 0 when collapsed; with a
      // level of length 4 open they give 100 + 80 - 100 = 80.
      maxScroll = GameMidlet.serverNames[SettingsMenu.getInstance().optionValues[4]].length * itemHeight
         + (
            this.expanded
               ? GameMidlet.serverNames[SettingsMenu.getInstance().optionValues[4]][this.levelIndex].length * itemHeight
               : 0
         )
         - viewHeight;
      // Any relayout resets the scroll to the top.
      scrollTarget = scrollPos = 0;
      if (maxScroll < 0) {
         maxScroll = 0;
      }
   }

   public final void update() {
      if (this.flingSpeed != 0) {
         // Beyond either end, a fling loses a quarter of its speed, moves by a twentieth, and
         // stops once a tenth of it is at most 1.
         if (scrollPos < 0 || scrollPos > maxScroll) {
            this.flingSpeed -= this.flingSpeed / 4;
            scrollPos += this.flingSpeed / 20;
            if (this.flingSpeed / 10 <= 1) {
               this.flingSpeed = 0;
            }
         }

         if (scrollPos < 0) {
            // Overshoot is capped at half the view past each end, and the target snaps back to
            // that end.
            if (scrollPos < -viewHeight / 2) {
               scrollPos = -viewHeight / 2;
               scrollTarget = 0;
               this.flingSpeed = 0;
            }
         } else if (scrollPos > maxScroll) {
            if (scrollPos > maxScroll + viewHeight / 2) {
               scrollPos = maxScroll + viewHeight / 2;
               scrollTarget = maxScroll;
               this.flingSpeed = 0;
            }
         } else {
            scrollPos += this.flingSpeed / 10;
         }

         // During a fling the target follows the position, and the speed loses a tenth per frame
         // until speed / 10 is 0.
         scrollTarget = scrollPos;
         this.flingSpeed -= this.flingSpeed / 10;
         if (this.flingSpeed / 10 == 0) {
            this.flingSpeed = 0;
         }
      } else if (scrollPos < 0) {
         // Without a fling, an out-of-range position springs back to the nearest end.
         scrollTarget = 0;
      } else if (scrollPos > maxScroll) {
         scrollTarget = maxScroll;
      }

      if (scrollPos != scrollTarget) {
         // Four times the gap is added to the velocity, its top bits move the position and the low
         // four bits carry over: from rest with a gap of 10, velocity 40 moves the position by 2
         // and keeps 8.
         scrollStep = scrollTarget - scrollPos << 2;
         scrollVelocity += scrollStep;
         scrollPos += scrollVelocity >> 4;
         scrollVelocity &= 15;
      }

      Game.mapRenderer.update();
   }

   private void setLevelIndex(int index) {
      // Wraps at both ends: past the last level goes to 0, and below 0 goes to the last level.
      this.levelIndex = index;
      if (this.levelIndex >= GameMidlet.serverNames[SettingsMenu.getInstance().optionValues[4]].length) {
         this.levelIndex = 0;
      }

      if (this.levelIndex < 0) {
         this.levelIndex = GameMidlet.serverNames[SettingsMenu.getInstance().optionValues[4]].length - 1;
      }
   }

   public final void setSubIndex(int index, boolean collapse) {
      this.subIndex = index;
      // Outside 1 to length-1, subIndex falls back to 0, the title; with collapse set, the level
      // also closes and the scroll is laid out again.
      if (this.subIndex >= GameMidlet.serverNames[SettingsMenu.getInstance().optionValues[4]][this.levelIndex].length
         || this.subIndex <= 0) {
         this.subIndex = 0;
         if (collapse) {
            this.expanded = false;
            this.layoutScroll();
         }
      }
   }

   public final void handleInput() {
      ++this.frameCounter;
      int moved = 0;
      // Key code 8 steps to the next index and 2 to the previous one, over levels when collapsed
      // and over entries when expanded.
      if (Game.isKeyPressed(8)) {
         moved = 1;
         if (!this.expanded) {
            this.setLevelIndex(this.levelIndex + 1);
         } else {
            this.setSubIndex(this.subIndex + 1, true);
         }
      } else if (Game.isKeyPressed(2)) {
         moved = 1;
         if (!this.expanded) {
            this.setLevelIndex(this.levelIndex - 1);
         } else {
            this.setSubIndex(this.subIndex - 1, true);
         }
      }

      // A press inside the view starts a drag and is consumed, remembering the scroll position and
      // the time.
      if (Game.pointerPressed && Game.pointerIn(viewX, viewY, ScrollList.getInstance().height, viewHeight)) {
         Game.pointerPressed = false;
         this.dragStartPos = scrollPos;
         this.dragging = true;
         this.dragStartTime = System.currentTimeMillis() / 10L;
      }

      if (this.dragging) {
         long elapsed = System.currentTimeMillis() / 10L - this.dragStartTime;
         int dragDelta = Game.dragY();
         if (Game.pointerDragged) {
            if (Game.pointerTicks % 3 == 0) {
               this.lastTouchY = Game.pointerY;
               this.dragStartFrame = this.frameCounter;
            }

            this.flingSpeed = 0;
            // The row under the pointer: with target 40, pointer y 70, viewY 30 and itemHeight 20,
            // (40 + 70 - 30) / 20 gives row 4.
            int row = (scrollTarget + Game.pointerY - viewY) / itemHeight;
            if (this.expanded) {
               // When expanded, the row minus levelIndex becomes subIndex; row 4 under level 2
               // gives entry 2.
               this.subIndex = row - this.levelIndex;
            } else if (row >= 0 && row < GameMidlet.serverNames[SettingsMenu.getInstance().optionValues[4]].length) {
               this.levelIndex = row;
            }

            // A drag of 20 scale units or more counts as scrolling; a shorter drag held for 10 to
            // 20 hundredths clears that.
            if (MathUtil.abs(dragDelta) >= 20 * Scale.factor) {
               autoScroll = true;
            } else if (elapsed > 10L && elapsed < 20L) {
               autoScroll = false;
            }

            scrollTarget = this.dragStartPos + dragDelta;
            // Past either end the drag moves at half rate.
            if (scrollTarget < 0 || scrollTarget > maxScroll) {
               scrollTarget = this.dragStartPos + dragDelta / 2;
            }

            scrollPos = scrollTarget;
         }

         if (Game.pointerReleased && Game.pointerIn(viewX, viewY, ScrollList.getInstance().height, viewHeight)) {
            int frames = (int)(this.frameCounter - this.dragStartFrame);
            int touchDelta;
            // A fling needs more than 40 pixels since the last sample, fewer than 10 frames, and a
            // target strictly inside the range; 60 pixels over 3 frames gives a speed of 200.
            if (MathUtil.abs(touchDelta = this.lastTouchY - Game.pointerY) > 40 && frames < 10 && scrollTarget > 0 && scrollTarget < maxScroll) {
               this.flingSpeed = touchDelta / frames * 10;
            }

            this.dragStartFrame = -1L;
            // A release after little movement is a tap, and a tap within 10 hundredths also clears
            // autoScroll.
            if (Math.abs(dragDelta) < 20 * Scale.factor) {
               if (elapsed <= 10L) {
                  autoScroll = false;
               }

               if (!autoScroll) {
                  int row = (scrollTarget + Game.pointerY - viewY) / itemHeight;
                  if (this.expanded) {
                     // A row among the open level's entries selects and confirms it; a row at or
                     // above the title collapses onto that level; a row below the entries
                     // collapses onto the level it covers.
                     if (row - this.levelIndex > 0
                        && row - this.levelIndex < GameMidlet.serverNames[SettingsMenu.getInstance().optionValues[4]][this.levelIndex].length) {
                        this.subIndex = row - this.levelIndex;
                        this.onKeyPressed(leftMenu.id);
                     } else {
                        if (row - this.levelIndex <= 0) {
                           this.expanded = false;
                           this.subIndex = 0;
                           this.levelIndex = row;
                           moved = 1;
                        }

                        if (row
                              >= GameMidlet.serverNames[SettingsMenu.getInstance().optionValues[4]][this.levelIndex].length
                                 + this.levelIndex
                           && row
                              < GameMidlet.serverNames[SettingsMenu.getInstance().optionValues[4]][this.levelIndex].length
                                 - 1
                                 + GameMidlet.serverNames[SettingsMenu.getInstance().optionValues[4]].length) {
                           this.expanded = false;
                           this.subIndex = 0;
                           // Later levels are shifted down by the length-1 entry rows: with level
                           // 1 open and length 4, row 6 maps to level 3.
                           this.levelIndex = row - GameMidlet.serverNames[SettingsMenu.getInstance().optionValues[4]][this.levelIndex].length + 1;
                           moved = 1;
                        }
                     }
                  } else if (row >= 0
                     && row < GameMidlet.serverNames[SettingsMenu.getInstance().optionValues[4]].length) {
                     this.levelIndex = row;
                     this.onKeyPressed(leftMenu.id);
                  }
               }
            }
         }
      }

      // Dragging ends on any release, inside the view or not.
      if (Game.pointerReleased) {
         this.dragging = false;
      }

      // Only key and tap moves recentre the view; drags leave the scroll where the pointer put it.
      if (moved != 0) {
         this.clampScroll();
      }

      super.handleInput();
   }

   private void clampScroll() {
      // Centres the selected row: level 3 collapsed, with itemHeight 20 and viewHeight 100, gives
      // 60 - 50 + 10 = 20, then it is clamped to 0..maxScroll.
      scrollTarget = (this.levelIndex + (this.expanded ? this.subIndex : 0)) * itemHeight - viewHeight / 2 + itemHeight / 2;
      if (scrollTarget < 0) {
         scrollTarget = 0;
      }

      if (scrollTarget > maxScroll) {
         scrollTarget = maxScroll;
      }
   }

   public final void paint(Graphics graphics) {
      Game.mapRenderer.paintBackground(graphics);
      Game.mapRenderer.paintForeground(graphics);
      Game.resetClip(graphics);
      ScrollList.getInstance().render(graphics);
      graphics.translate(viewX, viewY);
      // The clip covers the view area, 9 pixels narrower than the list, and is set before the
      // shift by -scrollPos so that content scrolls under it.
      graphics.setClip(0, 0, ScrollList.getInstance().height - 9, ScrollList.getInstance().width - (ScrollList.rowHeight + (Scale.gap << 1)));
      graphics.translate(0, -scrollPos);
      // The selector is hidden while autoScroll is on.
      if (!autoScroll) {
         Game.skin.drawSelector(
            graphics,
            2 * Scale.factor,
            this.levelIndex * itemHeight + (this.expanded ? this.subIndex * itemHeight : 0),
            ScrollList.getInstance().height - 8 - 4 * Scale.factor,
            itemHeight
         );
      }

      // Rows are vertically centred for Scale.iconSize within itemHeight.
      int y = (itemHeight - Scale.iconSize) / 2;

      for (int level = 0; level < GameMidlet.serverNames[SettingsMenu.getInstance().optionValues[4]].length; level++) {
         Game.textRenderer.drawString(graphics, GameMidlet.serverNames[SettingsMenu.getInstance().optionValues[4]][level][0], 24 * Scale.factor, y, 0);
         ScrollList.iconsA.drawFrame(0, 14 * Scale.factor, y + Scale.iconSize / 2, 5, 3, graphics);
         y += itemHeight;
         // The open level's entries are drawn indented below its title, each adding one
         // itemHeight, which pushes the later levels down.
         if (this.expanded && this.levelIndex == level) {
            for (int entry = 1; entry < GameMidlet.serverNames[SettingsMenu.getInstance().optionValues[4]][level].length; entry++) {
               Game.textRenderer.drawString(graphics, GameMidlet.serverNames[SettingsMenu.getInstance().optionValues[4]][level][entry], 36 * Scale.factor, y, 0);
               graphics.drawImage(this.tileImage, 24 * Scale.factor, y + Scale.iconSize / 2, 3);
               y += itemHeight;
            }
         }
      }

      super.paint(graphics);
   }
}
