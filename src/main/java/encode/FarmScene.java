/*
 * Runs the farm screen, a single shared scene that rebuilds its map from the tiles of map 25,
 * widened by extra field and barn columns. It lays the owned plots out in blocks and puts product
 * slots beside the coop and barn. Static vectors for plots, seeds, inventory, storage and animals
 * are filled by setItems and enterFarm, then changed in place by handlers such as plantSeed,
 * harvestPlot, collectProduct and onItemSold. Each frame, update moves a cursor onto the plot cell
 * ahead of the player and picks the centre action. An action begun by startAction walks the player
 * to its cell, plays a short animation and ends in finishAction, which applies a clear or water
 * locally and sends it through FarmSender. enterFarm must run before update or paint, because it
 * creates cursorCell, blockOrigins and labelAnchor.
 */
package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FarmScene extends BaseScreen {
   private static FarmScene instance;
   /**
    * Id of the farm being shown; comparing it with the player's id decides between owner and
    * visitor behaviour throughout.
    */
   public static int farmId;
   private String levelName;
   /**
    * FarmPlot objects in block order: index i is cell i % 12 of block i / 12, as cellIndexAt and
    * layoutPlots compute.
    */
   public static Vector plots;
   /**
    * Seeds that can be planted. Shown by showSellMenu, counted down by plantSeed and topped up by
    * addItem for ids below 50.
    */
   private static Vector sellItems = new Vector();
   /**
    * Usable items. Ids 111 and up are merged here by addItem, and the plant, feed and plot menus
    * filter it by catalog category and type.
    */
   public static Vector inventory = new Vector();
   private static Vector extraItems = new Vector();
   /**
    * Harvested crops and animal products; harvestPlot and collectProduct add to the count of an
    * existing entry or append a new one.
    */
   public static Vector storage;
   /**
    * Coop product slots as Points: x and y are the pixel position and z is the animal typeId that
    * the slot serves (rightSlots is the same for the barn).
    */
   public static Vector leftSlots;
   public static Vector rightSlots;
   public static Vector placedObjects = new Vector();
   /**
    * Particles of dropped feed: slot 1 holds drops of category 4 items and slot 0 those of
    * category 1, and their sizes lower the counts shown in showItemMenu.
    */
   public static Vector[] slotLists = new Vector[2];
   /**
    * Plot tile codes by role: 1 is a cleared plot, 2 an empty one, 3 a plot needing water and 4 a
    * planted or watered one, while 0 stops layoutPlots.
    */
   private byte[] tileCodes;
   public static Image[] tileImages;
   public static Image buyLandImage;
   public static Image coinImage;
   public static SpriteSheet viewSprite;
   public static SpriteSheet wgSprite;
   public static SpriteSheet mapSprite;
   public static SpriteSheet tcSprite;
   public static SpriteSheet cutSprite;
   /**
    * Top-left cell (in cells, not pixels) of each of the four plot blocks, read by loadLayout and
    * moved by shiftLayout.
    */
   public Point[] blockOrigins;
   private Vector pendingActions;
   public static int barnWidth;
   public static int fieldWidth;
   /**
    * Plot cell in front of the player, or (-1, -1) when the player faces no plot cell.
    */
   public static Point cursorCell;
   public static Point labelAnchor;
   public static Point barnCell;
   public static Point fieldCell;
   /**
    * Running action, or -1 for none: 0 clears a plot, 1 waters it, and 4 walks to the focused
    * object. It also indexes animFrames, which has rows 0 to 4.
    */
   public static byte actionType = -1;
   public static byte animFrame;
   private Point playerCell;
   private int animTick;
   /**
    * Cells per plot block. With blockWidth 6 each block is two rows of six, so the four blocks
    * cover 48 cells.
    */
   private static int blockSize = 12;
   private static int blockWidth = 6;
   /**
    * -1 while a clear or water action is pending, which finishAction then applies itself. Any
    * other value is an item or object id whose effect the server handles.
    */
   private static int pendingIndex = -1;
   private int actionTicks;
   private long lastActionTime;
   /**
    * Update calls since the last animal speech bubble; one is shown every 251 calls.
    */
   private static int idleTicks = 0;
   /**
    * One row per action type, indexed by animTick 0 to 9, so each of a row's two frames is held
    * for five ticks.
    */
   private static final byte[][] animFrames;
   private static MenuItem inspectAction;
   private static MenuItem tradeAction;
   private static MenuItem placeAction;
   private static MenuItem blockedAction;
   private static MenuItem collectAction;
   public static SpriteSheet iBSprite;
   public Vector menuItems;
   Entry focusObject;
   private long lastStepTime;
   public static boolean cursorHidden;
   private boolean autoMoving;
   /**
    * Cycles 0 to 7; the cursor is drawn blinkFrame / 2 pixels lower, which gives a bob of 0 to 3.
    */
   private int blinkFrame = 0;

   static {
      // Row 0 shows frames 0 then 1; row k for k from 1 to 4 shows frames 2k then 2k+1.
      byte[][] frames = new byte[5][];
      byte[] firstFrames = new byte[10];
      firstFrames[5] = 1;
      firstFrames[6] = 1;
      firstFrames[7] = 1;
      firstFrames[8] = 1;
      firstFrames[9] = 1;
      frames[0] = firstFrames;
      frames[1] = new byte[]{2, 2, 2, 2, 2, 3, 3, 3, 3, 3};
      frames[2] = new byte[]{4, 4, 4, 4, 4, 5, 5, 5, 5, 5};
      frames[3] = new byte[]{6, 6, 6, 6, 6, 7, 7, 7, 7, 7};
      frames[4] = new byte[]{8, 8, 8, 8, 8, 9, 9, 9, 9, 9};
      animFrames = frames;
      cursorHidden = false;
   }

   /**
    * Created lazily on first use. The constructor opens the farm pack, so the first call has that
    * cost.
    */
   public static FarmScene getInstance() {
      if(instance == null) {
         instance = new FarmScene();
      }

      return instance;
   }

   public final void onEnter() {
      super.onEnter();
   }

   /**
    * A non-null cutSprite marks the sprites as loaded; releaseAssets nulls it, so the next call
    * loads everything again. Loads happen between ResourcePack.open and release, and frame sizes
    * scale with Scale.factor.
    */
   public static void loadAssets() {
      if(cutSprite != null) {
         return;
      }

      ResourcePack.open(Strings.farmPack);
      buyLandImage = ResourcePack.loadImage("buyLand");
      cutSprite = SpriteSheet.load("cut", Scale.factor * 24, Scale.factor * 24);
      viewSprite = SpriteSheet.load("vp", Scale.factor * 16, Scale.factor * 16);
      tileImages = new Image[2];
      tileImages[0] = ResourcePack.loadImage("w");
      tileImages[1] = ResourcePack.loadImage("g");
      wgSprite = SpriteSheet.load("wg", Scale.factor * 13, Scale.factor * 9);
      mapSprite = SpriteSheet.load("m", Scale.factor * 27, Scale.factor * 17);
      tcSprite = SpriteSheet.load("tc", Scale.factor * 13, Scale.factor * 13);
      ResourcePack.release();
   }

   /**
    * The codes 0 to 4 given here are the same numbers onKeyPressed switches on. tradeAction is
    * only created in input mode 0; otherwise rightMenu gets whatever tradeAction already holds.
    */
   public final void initActions() {
      inspectAction = new MenuItem(Strings.actionLabel, 0);
      if(Game.inputMode == 0) {
         tradeAction = new MenuItem(Strings.farmLabel, 1);
      }

      placeAction = new MenuItem(Strings.actionLabel, 2);
      blockedAction = new MenuItem(Strings.actionLabel, 3);
      collectAction = new MenuItem(Strings.actionLabel, 4);
      this.rightMenu = tradeAction;
   }

   /**
    * menuItems holds the city timer button, then exit, shop and storage, with codes 20, 21 and 22
    * handled in onKeyPressed.
    */
   public FarmScene() {
      this.tileCodes = new byte[]{33, 34, 35, 36, 37};
      this.lastStepTime = -1L;
      this.menuItems = new Vector();

      slotLists[0] = new Vector();
      slotLists[1] = new Vector();
      this.initActions();
      ResourcePack.open(Strings.farmPack);
      coinImage = ResourcePack.loadImage("coin");
      iBSprite = SpriteSheet.load("iB", Scale.factor * 9, Scale.factor * 13);
      ResourcePack.release();
      this.menuItems.addElement(CityScene.getInstance().timerButton);
      MenuItem exitItem = new MenuItem(Strings.exitLabel, 20);
      this.menuItems.addElement(exitItem);
      this.menuItems.addElement(new MenuItem(Strings.shopTab, 21));
      this.menuItems.addElement(new MenuItem(Strings.storageTab, 22));
   }

   /**
    * Offers every inventory item whose definition is type 5 and of category 4 or 101; each panel's
    * DropItemAction carries the chosen item.
    */
   private void showPlantMenu() {
      Vector panels = new Vector();

      for(int index = 0; index < inventory.size(); ++index) {
         Item item;
         ObjectRef ref;
         if((ref = findItemDef((item = (Item)inventory.elementAt(index)).id)).type == 5 && (ref.category == 4 || ref.category == 101)) {
            panels.addElement(new ItemPanel(this, ref.name, new DropItemAction(this, item), ref));
         }
      }

      // With a pointer the panel cells are a third larger for touch; for example, a tile size of
      // 24 at factor 1 gives 24 + 8 = 32.
      int size;
      if(Game.hasPointer) {
         size = World.tileSize * Scale.factor;
         int baseSize = size;
         size += baseSize / 3;
      } else {
         size = World.tileSize * Scale.factor;
      }

      Game.list.showItems(panels, Game.centerX, size, size);
   }

   /**
    * Each panel's PlantSeedAction holds its index into sellItems, which plantFromList later reads
    * back, so the list must not change while the menu is open.
    */
   private void showSellMenu() {
      if(sellItems.size() == 0) {
         Game.showMessage(Strings.noSeedsMessage);
      } else {
         Vector panels = new Vector();

         for(int index = 0; index < sellItems.size(); ++index) {
            int slot = index;
            Item item = (Item)sellItems.elementAt(slot);
            panels.addElement(new MenuItemPanel(this, "" + item.name + "(" + item.count + ")", new PlantSeedAction(this, slot), item));
         }

         int size;
         if(Game.hasPointer) {
            size = World.tileSize * Scale.factor;
            int baseSize = size;
            size += baseSize / 3;
         } else {
            size = World.tileSize * Scale.factor;
         }

         Game.list.showItems(panels, Game.centerX, size, size);
      }
   }

   /**
    * Codes 51 and 52 reach onKeyPressed, which sends the choice and reloads the farm.
    */
   public static void showChoiceDialog(String title) {
      Game.hideLoading();
      Vector items = new Vector();
      items.addElement(new MenuItem(Strings.firstChoiceLabel, 51));
      items.addElement(new MenuItem(Strings.secondChoiceLabel, 52));
      Game.showOptions(title, items);
   }

   /**
    * Clearing is offered to the owner, and to anyone when the plot is empty or withered (stage 6),
    * so a visitor cannot clear a growing crop. Watering is always offered.
    */
   private void showPlotMenu(FarmPlot plot) {
      Vector panels = new Vector();
      WaterButton waterButton = new WaterButton(this, Strings.waterLabel, 1);
      if(farmId == GameMidlet.player.id || plot.cropId == -1 || plot.stage >= 6) {
         panels.addElement(new ClearPlotButton(this, Strings.clearLabel, new ClearPlotAction(this, plot)));
      }

      panels.addElement(waterButton);
      // Items of category 0 are listed only while a crop is growing (stage below 6).
      if(plot.cropId != -1 && plot.stage < 6) {
         for(int index = 0; index < inventory.size(); ++index) {
            Item item;
            ObjectRef ref;
            if((ref = findItemDef((item = (Item)inventory.elementAt(index)).id)).category == 0) {
               String label = new StringBuffer(String.valueOf(ref.name)).append("(").append(item.count).append(")").toString();
               panels.addElement(new ItemButtonPanel(this, label, new UseOnPlotAction(this, item), ref));
            }
         }
      }

      int size;
      if(Game.hasPointer) {
         size = World.tileSize * Scale.factor;
         int baseSize = size;
         size += baseSize / 3;
      } else {
         size = World.tileSize * Scale.factor;
      }

      Game.list.showItems(panels, Game.centerX, size, size);
   }

   /**
    * Case 1 starts watering with the current pendingIndex. Case 2 asks the server to sell the
    * focused animal and then returns. Case 20 leaves through Navigator screen 8 behind a loading
    * notice.
    */
   public final void onMenuAction(int action) {
      switch(action) {
      case 1:
         this.startAction((byte)1, pendingIndex);
         return;
      case 2:
         if(World.focused != null) {
            Game.closeMenu();
            FarmSender.getInstance().sellAnimal(farmId, ((WalkingUnit)World.focused).id);
         }
      default:
         return;
      case 20:
         Game.showLoading(Strings.waitingText);
         Navigator.getInstance().open(8);
      }
   }

   /**
    * Builds the menu for the focused animal, looked up by id among placedObjects. The confirm
    * button comes first, then matching feed items, then other usable items.
    */
   private void showItemMenu() {
      Vector panels = new Vector();
      Entry entry;
      AnimalDef def = FarmCatalog.getAnimal((entry = findEntry(((WalkingUnit)World.focused).id)).typeId);
      panels.addElement(new ActionButton(this, Strings.confirmLabel, 2));

      for(int index = 0; index < inventory.size(); ++index) {
         Item item;
         ObjectRef ref;
         if((ref = findItemDef((item = (Item)inventory.elementAt(index)).id)).category == def.category && ref.type == 5 && (def.category == 4 || def.category == 1)) {
            int count = item.count;
            // items already dropped on the field are not available again
            if(def.category == 4) {
               // For example, 5 feed items with 2 particles already lying in slot 1 are shown as
               // (3).
               count -= slotLists[1].size();
            } else if(def.category == 1) {
               count -= slotLists[0].size();
            }

            panels.addElement(new FeedItemButton(this, new StringBuffer(String.valueOf(ref.name)).append("(").append(count).append(")").toString(), new FeedAction(this, item, def), ref));
         }
      }

      for(int index = 0; index < inventory.size(); ++index) {
         Item item;
         ObjectRef ref;
         // Non-feed items fit when their category matches the animal's, or is 101, or is 100 for
         // any animal not of category 4.
         if((ref = findItemDef((item = (Item)inventory.elementAt(index)).id)).type != 5 && ref.category != 0 && (ref.category == def.category || ref.category == 101 || ref.category == 100 && def.category != 4)) {
            panels.addElement(new UseItemButton(this, new StringBuffer(String.valueOf(ref.name)).append("(").append(item.count).append(")").toString(), new SelectItemAction(this, ref, item), ref));
         }
      }

      int size;
      if(Game.hasPointer) {
         size = World.tileSize * Scale.factor;
         int baseSize = size;
         size += baseSize / 3;
      } else {
         size = World.tileSize * Scale.factor;
      }

      Game.list.showItems(panels, Game.centerX, size, size);
   }

   /**
    * Drops up to three particles per call, limited by the items not yet lying on the ground. With
    * count 5 and 4 already dropped, one is dropped; with count 4 the message is shown instead.
    */
   protected final void spawnDrops(Item item, int slot) {
      // Facing mode 0 throws the particles one way and any other mode the other way.
      int direction = GameMidlet.player.mode == 0 ? 1 : -1;
      int size = slotLists[slot].size();
      if(item.count - size <= 0) {
         Game.showMessage(Strings.noItemsLeftMessage);
         return;
      }

      for(int drop = 0; drop < 3 && drop < item.count - size; ++drop) {
         EffectHolder particle = new EffectHolder(GameMidlet.player.posX, GameMidlet.player.posY - 40);
         ObjectRef ref = findItemDef(item.id);
         particle.id = item.id;
         particle.width = 2;
         particle.height = 2;
         particle.x = -(4 + MathUtil.random(3));
         particle.y = direction * (2 + MathUtil.random(3));
         particle.timer2 = GameMidlet.player.posY - 20 + MathUtil.random(4) * 5;
         // For category 4 items, a tile code of 14 just below the player changes the particle's y
         // and timer2 ranges.
         if(ref.category == 4) {
            int tile = World.findTileIndex(GameMidlet.player.posX, GameMidlet.player.posY + 23);
            if(World.tiles[tile] == 14) {
               particle.timer2 = 50 + MathUtil.random(50);
               particle.y = direction * MathUtil.random(3);
            }
         }

         particle.effect = new ParticleView(this, particle);
         // Each particle goes both into its slot list, which counts the drops, and into
         // World.particles, which updates and draws it.
         slotLists[slot].addElement(particle);
         World.particles.addElement(particle);
      }
   }

   /**
    * The item's type becomes the action type, with 7 mapped to 3. The item id is passed as
    * pendingIndex, so finishAction applies nothing locally and the server request sent here
    * carries the effect.
    */
   protected final void useItemOnPlot(Item item) {
      int index;
      if((index = this.cellIndexAt(cursorCell.x, cursorCell.y)) < plots.size() && inventory.size() != 0) {
         ObjectRef ref;
         byte action;
         if((action = (ref = findItemDef(item.id)).type) == 7) {
            action = 3;
         }

         this.startAction(action, ref.id);
         FarmSender.getInstance().useItem(farmId, index, ref.id);
      }
   }

   /**
    * Shows the change as floating text; a rise gets a "+" and a fall keeps the number's own minus.
    * For example, 3 to 5 shows "+2" and 5 to 3 shows "-2".
    */
   public static void showDelta(int before, int after, FarmPlot plot, Entry entry) {
      // Plots and animals just read from a farm message are not placed yet: no change to show.
      if(plot != null && plot.col == 0 && plot.row == 0 || entry != null && entry.posX == 0 && entry.posY == 0) {
         return;
      }

      if(before != after) {
         String prefix = "";
         if(after - before > 0) {
            prefix = new StringBuffer(String.valueOf(prefix)).append("+").toString();
         }

         int textX;
         int textY;
         // A plot's text sits over the middle of its tile, half a tile above its top; an animal's
         // text sits 30 pixels above its position.
         if(plot != null) {
            textX = plot.col * World.tileSize + World.tileSize / 2;
            textY = plot.row * World.tileSize - World.tileSize / 2;
         } else {
            textX = entry.posX;
            textY = entry.posY - 30;
         }

         Game.showFloatingText(new StringBuffer(String.valueOf(prefix)).append(after - before).toString(), textX, textY, -1, 0, -1);
      }
   }

   // plots are laid out in blocks of blockSize cells, blockWidth cells per row
   private int cellIndexAt(int col, int row) {
      // Linear search over the 48 cells. For example, with block 1 at (10, 5), cell (12, 6) is
      // cell (6 - 5) * 6 + (12 - 10) = 8, giving index 12 + 8 = 20; no match gives -1.
      for(int block = 0; block < this.blockOrigins.length; ++block) {
         for(int cell = 0; cell < blockSize; ++cell) {
            int cellCol = this.blockOrigins[block].x + cell % blockWidth;
            int cellRow = this.blockOrigins[block].y + cell / blockWidth;
            if(col == cellCol && row == cellRow) {
               return block * blockSize + cell;
            }
         }
      }

      return -1;
   }

   /**
    * Records the action, gives the player command -5 and sets its walk target. The target is the
    * focused object's cell for type 4 and the cursor cell otherwise.
    */
   private void startAction(byte type, int index) {
      pendingIndex = index;
      actionType = type;
      GameMidlet.player.command = -5;
      if(actionType == 4) {
         this.playerCell = new Point(World.focused.posX / World.tileSize, World.focused.posY / World.tileSize);
      } else {
         this.playerCell = new Point(cursorCell.x, cursorCell.y);
      }

      // The target is the middle of the cell vertically and its left edge horizontally. In
      // MODE_DEFAULT it moves one tile right, so the player stands beside the cell.
      GameMidlet.player.targetY = this.playerCell.y * World.tileSize + World.tileSize / 2;
      GameMidlet.player.targetX = this.playerCell.x * World.tileSize;
      if(GameMidlet.player.mode == WalkingUnit.MODE_DEFAULT) {
         GameMidlet.player.targetX += World.tileSize;
      }
   }

   /**
    * Marks every block cell with marker 51, which update's cursor test looks for. Owned plots get
    * their cell, pixel position and tile, and every unowned cell gets tile 4.
    */
   private void layoutPlots() {
      for(int block = 0; block < this.blockOrigins.length; ++block) {
         for(int cell = 0; cell < blockSize; ++cell) {
            int col = this.blockOrigins[block].x + cell % blockWidth;
            int row = this.blockOrigins[block].y + cell / blockWidth;
            World.setMarker(col, row, (byte)51);
            if(block * blockSize + cell < plots.size()) {
               FarmPlot plot;
               (plot = (FarmPlot)plots.elementAt(block * blockSize + cell)).col = col;
               plot.row = row;
               plot.x = col * World.tileSize + World.tileSize / 2;
               plot.y = row * World.tileSize + 18;
               this.updatePlotTile(block * blockSize + cell);
               World.decorations.addElement(plot);
            } else {
               // Only the first unowned cell gets the buy-land decoration (kind -3). With 14 plots
               // that is index 14: block 1, cell 2.
               if(block * blockSize + cell == plots.size()) {
                  World.decorations.addElement(new MapDecoration(-3, col * World.tileSize + 20, row * World.tileSize + 20, buyLandImage.getWidth()));
               }

               // Layout ends early at the first unowned cell whose tile already holds
               // tileCodes[0]; both exits sort the decorations by depth.
               if(World.tiles[row * World.columns + col] == this.tileCodes[0]) {
                  World.sortByDepth(World.decorations);
                  return;
               }

               World.tiles[row * World.columns + col] = 4;
            }
         }
      }

      World.sortByDepth(World.decorations);
   }

   /**
    * animTick cycles 0 to 9. While an action runs, its frame is looked up and it ends on the 21st
    * update.
    */
   public final void update() {
      ++this.animTick;
      if(this.animTick >= 10) {
         this.animTick = 0;
      }

      if(actionType != -1) {
         animFrame = animFrames[actionType][this.animTick];
         ++this.actionTicks;
         if(this.actionTicks > 20) {
            this.actionTicks = 0;
            this.finishAction();
         }
      }

      // On the farm maps (24 or 53), the farm is requested again after 300 seconds without a
      // reload; enterFarm and the choice handlers also reset lastActionTime.
      if((World.mapId == 24 || World.mapId == 53) && (System.currentTimeMillis() - this.lastActionTime) / 1000L > 300L) {
         this.lastActionTime = System.currentTimeMillis();
         FarmSender.getInstance().enterFarm(farmId);
      }

      Game.mapRenderer.update();
      // Iterating from the end keeps the loop valid when an element is removed from the list
      // during its own update.
      for(int index = World.particles.size() - 1; index >= 0; --index) {
         ((GameObject)World.particles.elementAt(index)).update();
      }

      updateCursor: {
         if(World.mapId != 25) {
            int probeX;
            // The probe lies 23 pixels ahead of the player; MODE_DEFAULT is the mode walkToCell
            // sets when the target lies to the left, so its probe is to the left.
            if(GameMidlet.player.mode == WalkingUnit.MODE_DEFAULT) {
               probeX = GameMidlet.player.posX - 23;
            } else {
               probeX = GameMidlet.player.posX + 23;
            }

            int col = probeX / World.tileSize;
            int row = GameMidlet.player.posY / World.tileSize;
            byte marker = World.cells[row * World.columns + col];
            int index = this.cellIndexAt(col, row);
            // The equal case is the buy-land cell just past the last plot. During a clear or water
            // action no centre action is offered.
            if(marker == 51 && index <= plots.size()) {
               cursorCell.x = col;
               cursorCell.y = row;
               if(actionType != 0 && actionType != 1) {
                  this.centerMenu = inspectAction;
               } else {
                  this.centerMenu = null;
               }
            } else {
               if(this.centerMenu == inspectAction || this.centerMenu == blockedAction) {
                  this.centerMenu = null;
               }

               cursorCell.x = -1;
               cursorCell.y = -1;
               // A coop (87) or barn (86) product slot ahead offers collecting.
               if(marker == 87 || marker == 86) {
                  this.centerMenu = collectAction;
                  break updateCursor;
               }

               if(this.centerMenu == collectAction) {
                  this.centerMenu = null;
               }

               // With nothing focused, tile 100 ahead while facing mode 0, or tile 14 below,
               // offers the blocked action and skips the object checks.
               if(World.focused == null) {
                  int ahead = World.findTileIndex(GameMidlet.player.posX + 12, GameMidlet.player.posY);
                  int below = World.findTileIndex(GameMidlet.player.posX, GameMidlet.player.posY + 12);
                  boolean blocked;
                  if(World.tiles[ahead] == 100 && GameMidlet.player.mode == 0 || World.tiles[below] == 14) {
                     this.centerMenu = blockedAction;
                     blocked = true;
                  } else {
                     this.centerMenu = null;
                     blocked = false;
                  }

                  if(blocked) {
                     break updateCursor;
                  }
               }

               // A focused object offers placing; contextTarget keeps the first object focused and
               // is cleared once focus is lost.
               if(World.focused != null && this.centerMenu == null) {
                  if(this.contextTarget == null) {
                     this.contextTarget = World.focused;
                  }

                  this.centerMenu = placeAction;
               }

               if(World.focused == null && this.centerMenu == placeAction) {
                  this.centerMenu = null;
                  this.contextTarget = null;
               }
            }
         }
      }

      walkToCell: {
         // Runs once per action, on the first update after it starts with the player idle (state
         // 0). It stamps lastStepTime in tenths of a second and turns the player toward the
         // target.
         if(actionType != -1 && this.lastStepTime == -1L && GameMidlet.player.state == 0) {
            this.lastStepTime = System.currentTimeMillis() / 100L;
            int index = -1;
            if(this.playerCell != null) {
               index = this.cellIndexAt(this.playerCell.x, this.playerCell.y);
            }

            // Type 4 targets an object, not a plot, so it is given index 0 and never finishes
            // early here.
            if(actionType == 4) {
               index = 0;
            }

            if(this.playerCell.x * World.tileSize < GameMidlet.player.posX) {
               GameMidlet.player.mode = WalkingUnit.MODE_DEFAULT;
            } else {
               GameMidlet.player.mode = 0;
            }

               if(this.focusObject != null) {
               this.focusObject.selected = false;
               this.focusObject = null;
            }

            // A target cell outside every plot block ends the action at once, with no tool shown.
            if(index == -1) {
               this.finishAction();
               break walkToCell;
            }

            // The tool is a kind -2 decoration beside the player, which finishAction removes. For
            // clearing it sits 5 pixels further out and 3 pixels higher.
            MapDecoration tool = new MapDecoration(-2, GameMidlet.player.posX, GameMidlet.player.posY - 5, cutSprite.width);
            World.decorations.addElement(tool);
            int shift = 0;
            if(actionType == 0) {
               shift = 5;
               tool.y = GameMidlet.player.posY - 8;
            }

            if(GameMidlet.player.mode == 0) {
               tool.x = GameMidlet.player.posX + 10 + shift;
            } else {
               tool.x = GameMidlet.player.posX - 10 - shift;
            }
         }

         // For action types 0, 1 and 2, the player toggles between states 0 and 6 whenever more
         // than two tenths of a second have passed, which makes the working motion.
         if(this.lastStepTime != -1L && (actionType == 1 || actionType == 0 || actionType == 2) && System.currentTimeMillis() / 100L - this.lastStepTime > 2L) {
            this.lastStepTime = System.currentTimeMillis() / 100L;
            if(GameMidlet.player.state == 6) {
               GameMidlet.player.setState((byte)0);
            } else {
               GameMidlet.player.setState((byte)6);
            }
         }
      }

      // Every 251st update on the farm maps, a random animal gets a speech bubble listing its
      // needs, problem and low mood (below 20), joined with ", ". If none apply, no bubble
      // appears.
      if((World.mapId == 24 || World.mapId == 53) && placedObjects.size() > 0 && ++idleTicks > 250) {
         idleTicks = 0;
         int pick = MathUtil.random(placedObjects.size());
         Entry entry = (Entry)placedObjects.elementAt(pick);
         String text = "";
         if(entry.needs[0]) {
            text = new StringBuffer(String.valueOf(text)).append(Strings.firstNeedText).toString();
         }

         if(entry.needs[1]) {
            if(!text.equals("")) {
               text = new StringBuffer(String.valueOf(text)).append(", ").toString();
            }

            text = new StringBuffer(String.valueOf(text)).append(Strings.secondNeedText).toString();
         }

         if(entry.hasProblem) {
            if(!text.equals("")) {
               text = new StringBuffer(String.valueOf(text)).append(", ").toString();
            }

            text = new StringBuffer(String.valueOf(text)).append(Strings.problemText).toString();
         }

         if(entry.mood < 20) {
            if(!text.equals("")) {
               text = new StringBuffer(String.valueOf(text)).append(", ").toString();
            }

            text = new StringBuffer(String.valueOf(text)).append(Strings.lowMoodText).toString();
         }

         if(!text.equals("")) {
            entry.speechBubble = new Tooltip(25, text, (byte)0);
            entry.speechBubble.setPosition(entry.posX, entry.posY - 45);
         }
      }
   }

   /**
    * Removes the tool decorations, finds the plot at playerCell and, for a local action
    * (pendingIndex -1), applies it and tells the server. It always leaves no action running and
    * the player at command 0, state 0.
    */
   private void finishAction() {
      for(int index = 0; index < World.decorations.size(); ++index) {
         MapDecoration decoration;
         if((decoration = (MapDecoration)World.decorations.elementAt(index)).kind == -2) {
            World.decorations.removeElementAt(index);
            if(index > 0) {
               --index;
            }
         }
      }

      this.lastStepTime = -1L;
      int plotIndex = -1;
      if(this.playerCell != null) {
         int col = this.playerCell.x;
         int row = this.playerCell.y;
         int size = plots.size();

         for(int index = 0; index < size; ++index) {
            FarmPlot plot = (FarmPlot)plots.elementAt(index);
            if(plot.col == col && plot.row == row) {
               plotIndex = index;
               break;
            }
         }
      }

      // No plot at the target (or no target) resets the action without sending anything;
      // pendingIndex and playerCell are left as they are.
      if(plotIndex == -1) {
         actionType = -1;
         GameMidlet.player.state = 0;
         GameMidlet.player.command = 0;
         return;
      }

      if(pendingIndex == -1) {
         FarmPlot plot = (FarmPlot)plots.elementAt(plotIndex);
         switch(actionType) {
         // Clearing sets the cleared tile and stage 0. The server is sent a plant of -1 only if a
         // crop was there.
         case 0:
            plot.tileCode = this.tileCodes[1];
            plot.stage = 0;
            World.tiles[plot.row * World.columns + plot.col] = plot.tileCode;
            if(plot.cropId != -1) {
               FarmSender.getInstance().plant(farmId, plotIndex, -1);
            }

            plot.cropId = -1;
            break;
         // Watering sets the planted tile, drops needsWater and sends a use of item 100 on that
         // plot.
         case 1:
            plot.tileCode = this.tileCodes[4];
            plot.needsWater = false;
            World.tiles[plot.row * World.columns + plot.col] = plot.tileCode;
            FarmSender.getInstance().useItem(farmId, plotIndex, 100);
            break;
         default:
            break;
         }
      }

      pendingIndex = -1;
      this.playerCell = null;
      actionType = -1;
      GameMidlet.player.command = 0;
      GameMidlet.player.state = 0;
   }

   /**
    * A pointer walk ends when the player, with command 0, stands exactly on its target; the player
    * is then set to face mode 0.
    */
   public final void handleInput() {
      if(Game.hasPointer) {
         if(this.autoMoving && GameMidlet.player.command == 0 && GameMidlet.player.posX == GameMidlet.player.targetX && GameMidlet.player.posY == GameMidlet.player.targetY) {
            this.autoMoving = false;
            GameMidlet.player.mode = 0;
         }

         if(Game.pointerPressed) {
            cursorHidden = false;
            int pointerX = Game.pointerX + Camera.getInstance().scrollX;
            int pointerY = Game.pointerY + Camera.getInstance().scrollY;
            int cellSize = World.tileSize * Scale.factor;
            // Tapping the cursor cell while a centre action is offered activates that action.
            // Tapping another plot cell shifts pointerX one scaled cell left before base input
            // handling sees it, and starts the walk.
            if(this.centerMenu != null && cursorCell != null && pointerX / cellSize == cursorCell.x && pointerY / cellSize == cursorCell.y) {
               this.centerMenu.activate();
            } else {
               int cell = pointerY / cellSize * World.columns + pointerX / cellSize;
               if(cell >= 0 && cell < World.cells.length && World.cells[cell] == 51) {
                  Game.pointerX -= World.tileSize * Scale.factor;
                  this.autoMoving = true;
               }
            }
         }
      }

      // Key 5 triggers the right menu on the farm maps only when no centre action is offered.
      if(Game.pressedKeys[5] && (World.mapId == 24 || World.mapId == 53) && this.rightMenu != null && this.centerMenu == null) {
         this.rightMenu.activate();
      }

      super.handleInput();
      Game.mapRenderer.handleInput();
      // The player only walks on input while no action is running; during an action, startAction's
      // target drives it.
      if(actionType == -1) {
         GameMidlet.player.updateMovement();
      }
   }

   public final void paint(Graphics graphics) {
      this.paintScene(graphics);
      super.paint(graphics);
   }

   /**
    * Draws the map, then the world-space layer (particles, the bobbing cursor in input mode 0 and
    * the owner's name), and ends with a clip reset.
    */
   public final void paintScene(Graphics graphics) {
      Game.mapRenderer.paintBackground(graphics);
      Game.mapRenderer.paintForeground(graphics);
      // The cursor, the owner's name and the dropped feed lie on the map, seen through the camera.
      graphics.translate(-Camera.getInstance().scrollX, -Camera.getInstance().scrollY);
      for(int index = 0; index < World.particles.size(); ++index) {
         ((GameObject)World.particles.elementAt(index)).draw(graphics);
      }

      if(Game.inputMode == 0 && cursorCell != null && cursorCell.x != -1 && World.mapId != 25) {
         if(this.blinkFrame >= 8) {
            this.blinkFrame = 0;
         }

         graphics.drawImage(CityScene.cursorImage, (cursorCell.x * World.tileSize + World.tileSize / 2) * Scale.factor, (cursorCell.y * World.tileSize - 4 + this.blinkFrame / 2) * Scale.factor, 3);
         ++this.blinkFrame;
      }

      if(World.mapId != 25) {
         Game.font.drawString(graphics, this.levelName, (labelAnchor.x + 26) * Scale.factor, (labelAnchor.y - 14) * Scale.factor + (Scale.factor - 1) * 7, 2);
      }

      Game.resetClip(graphics);
   }

   /**
    * Takes the four vectors from a farm message, keeping the vectors themselves, and fills in
    * names and prices from the catalogs.
    */
   public static void setItems(Vector seeds, Vector stored, Vector items, Vector extras) {
      sellItems = seeds;
      int size = seeds.size();

      for(int index = 0; index < size; ++index) {
         Item item;
         CropDef crop;
         if((crop = FarmCatalog.findCrop((item = (Item)sellItems.elementAt(index)).id)) != null) {
            item.name = crop.name;
            item.price = crop.prices[0];
         }
      }

      storage = stored;
      int storedSize = stored.size();

      for(int index = 0; index < storedSize; ++index) {
         Item item;
         // Stored ids below 50 are crops and ids from 50 to 99 are animal products; ids 50 and 51
         // get their own names after the animal lookup.
         if((item = (Item)storage.elementAt(index)).id < 50) {
            item.iconId = FarmCatalog.findCrop(item.id).iconId;
            item.name = FarmCatalog.findCrop(item.id).name;
         } else if(item.id < 100) {
            item.iconId = FarmCatalog.getAnimal(item.id).iconId;
            item.name = FarmCatalog.getAnimal(item.id).name;
            if(item.id == 51) {
               item.name = Strings.item51Name;
            } else if(item.id == 50) {
               item.name = Strings.item50Name;
            }
         }
      }

      inventory = items;
      extraItems = extras;
      for(int index = 0; index < extras.size(); ++index) {
         Item item = (Item)extras.elementAt(index);
         ObjectRef ref = findItemDef(item.id);
         if(ref != null) {
            item.name = ref.name;
            item.price = ref.coinPrice;
         }
      }
   }

   /**
    * Linear search of the item catalog by id; returns null when the id is absent.
    */
   public static ObjectRef findItemDef(int id) {
      for(int index = 0; index < FarmCatalog.items.size(); ++index) {
         ObjectRef ref;
         if((ref = (ObjectRef)FarmCatalog.items.elementAt(index)).id == id) {
            return ref;
         }
      }

      return null;
   }

   /**
    * The resource value is set first, even when the item brings nothing. Ids 111 and up merge into
    * inventory and ids below 50 merge into sellItems; other ids change no list.
    */
   public static void addItem(Item item, int amount, byte resource) {
      GameMidlet.player.resources[resource] = amount;
      if(item.count <= 0) {
         return;
      }

      if(item.id >= 111) {
         Item existing;
         if((existing = Item.find(inventory, item.id)) != null) {
            existing.count += item.count;
            return;
         }

         item.name = findItemDef(item.id).name;
         inventory.addElement(item);
         return;
      }

      if(item.id <= 100 && item.id < 50) {
         Item existing;
         if((existing = Item.find(sellItems, item.id)) != null) {
            existing.count += item.count;
         } else {
            sellItems.addElement(item);
            item.name = FarmCatalog.findCrop(item.id).name;
         }

         if(sellItems.size() == 0) {
            sellItems.addElement(item);
         }
      }
   }

   /**
    * Shows farm id with the given plots and animals. When arriving from another map it also builds
    * the widened map, the layout and the slots; on the farm itself it only swaps animals if they
    * changed. It ends by laying out the plots again.
    */
   public final void enterFarm(int id, Vector plotList, Vector objects, byte barnColumns, byte fieldColumns) {
      farmId = id;
      VisitState.loaded = false;
      // A visitor needs the owner in the friend list, or the load stops with a message; farmId has
      // already been changed by then. A visit also clears the dropped-feed lists.
      if(id != GameMidlet.player.id) {
         Actor info;
         if((info = FriendListScreen.findFriend(id)) == null) {
            Game.hideLoading();
            Game.showMessage(Strings.farmNotFoundMessage);
            return;
         }

         this.levelName = info.name;
         slotLists[0].removeAllElements();
         slotLists[1].removeAllElements();
      } else {
         this.levelName = GameMidlet.player.name;
         // Back on one's own farm the visit is over: the farm menu opens again.
         VisitState.visiting = false;
      }

      plots = plotList;
      // The animals passed in are taken here only when arriving with none placed yet; on the farm
      // maps the comparison below decides.
      if(World.mapId != 24 && World.mapId != 53 && placedObjects.size() == 0) {
         placedObjects = objects;
      }

      updateObjectStates();
      // A refresh on the farm that brings other animals (one bought or sold) puts them in place of
      // the old ones, with slots for products of new kinds.
      if((World.mapId == 24 || World.mapId == 53) && !objects.equals(placedObjects)) {
         for(int index = 0; index < placedObjects.size(); ++index) {
            World.objects.removeElement(placedObjects.elementAt(index));
         }

         placedObjects = objects;
         updateObjectStates();
         for(int index = 0; index < placedObjects.size(); ++index) {
            ((Entry)placedObjects.elementAt(index)).init();
            World.objects.addElement(placedObjects.elementAt(index));
         }

         placeSlots(1, Coop.origin, (byte)87, -8, leftSlots);
         placeSlots(2, Barn.origin, (byte)86, -7, rightSlots);
      }

      if(World.mapId != 24 && World.mapId != 53) {
         cursorCell = new Point();
         actionType = -1;
         this.actionTicks = 0;
         Barn.selection = -1;
         VisitState.selection = -1;
         // Four block origins, filled by loadLayout and moved by shiftLayout.
         this.blockOrigins = new Point[4];
         Game.mapRenderer.loadMap(24);
         // Map file 24 holds the farm, which is room 24.
         World.mapId = 24;
         World.objects.removeAllElements();
         World.objects.addElement(GameMidlet.player);
         // The layout must be read before the widening, which needs fieldCell and barnCell to find
         // the columns to repeat.
         this.loadLayout();
         Game.showLoading(Strings.waitingText);

         try {
            fieldWidth = Field.baseColumns + fieldColumns;
            barnWidth = Barn.extraColumns + barnColumns;
            // Pixel positions are turned into map columns at 24 pixels per column here, and the
            // barn column sits two columns to the right of barnCell.
            int fieldColumn = fieldCell.x / 24;
            int barnColumn = barnCell.x / 24 + 2;
            InputStream stream;
            // The tiles of map 25 are read one byte per tile, using available() as the total.
            // World.cells is copied at the same indices, so both arrays must be equally long.
            World.tiles = new short[(stream = World.openMap(25)).available()];

            for(int index = 0; index < World.tiles.length; ++index) {
               World.tiles[index] = (short)stream.read();
            }
            stream.close();

            // widen the map by repeating the tiles of the two expandable columns
            short[] widened = new short[World.tiles.length + World.rows * (fieldColumns + barnColumns)];
            byte[] widenedCells = new byte[widened.length];
            int target = 0;

            for(int index = 0; index < World.tiles.length; ++index) {
               widened[target] = World.tiles[index];
               widenedCells[target] = World.cells[index];
               ++target;
               // For example, with 10 columns, fieldColumn 3 and 2 field columns, the tile at
               // column 3 of each row is written three times, so the row grows to 12 before any
               // barn copies.
               if(index % World.columns == fieldColumn) {
                  for(int copy = 0; copy < fieldColumns; ++copy) {
                     widened[target] = World.tiles[index];
                     widenedCells[target] = World.cells[index];
                     ++target;
                  }
               }

               if(index % World.columns == barnColumn) {
                  for(int copy = 0; copy < barnColumns; ++copy) {
                     widened[target] = World.tiles[index];
                     widenedCells[target] = World.cells[index];
                     ++target;
                  }
               }
            }

            // The column count grows before tiles and cells are swapped, so row * columns + col
            // indexing matches the widened arrays.
            World.columns += fieldColumns + barnColumns;
            World.tiles = widened;
            World.cells = widenedCells;
            this.shiftLayout(barnColumn, barnColumns, fieldColumn, fieldColumns);
            World.decorations.removeAllElements();
            Game.mapRenderer.reload();
            // The player's start is moved right by the barn's added columns only.
            GameMidlet.player.posX += barnColumns * 24;
            // A kind 849 decoration goes in a random cell of the field, 12 pixels into it; its
            // column stays below fieldWidth - 2 and its row below 3.
            World.decorations.addElement(new MapDecoration(849, fieldCell.x + 12 + MathUtil.random(fieldWidth - 2) * 24, fieldCell.y + 12 + MathUtil.random(3) * 24, 24));
         } catch (Exception e) {
         }

         // Fresh slot vectors, so each product type gets exactly one slot on this map.
         leftSlots = new Vector();
         rightSlots = new Vector();
         placeSlots(1, Coop.origin, (byte)87, -8, leftSlots);
         placeSlots(2, Barn.origin, (byte)86, -7, rightSlots);
         int size = placedObjects.size();

         for(int index = 0; index < size; ++index) {
            Entry entry;
            (entry = (Entry)placedObjects.elementAt(index)).init();
            World.objects.addElement(entry);
         }

         Game.hideLoading();
         Game.closeMenu();
      }

      // Old plot decorations, the buy-land sign and kinds 100 to 799 are removed before
      // layoutPlots adds them again; --index revisits the element that moved into the freed place.
      for(int index = 0; index < World.decorations.size(); ++index) {
         MapDecoration decoration;
         if((decoration = (MapDecoration)World.decorations.elementAt(index)).kind < 800 && decoration.kind >= 100 || decoration.kind == -3 || decoration instanceof FarmPlot) {
            World.decorations.removeElement(decoration);
            --index;
         }
      }

      this.layoutPlots();
      this.lastActionTime = System.currentTimeMillis();
      Game.hideLoading();
      // The base onEnter runs only when this screen is not already shown, so a refresh on the farm
      // does not enter it again.
      if(Game.currentScreen != this) {
         super.onEnter();
      }
   }

   /**
    * Adds one slot per distinct typeId among animals of the category whose product has an icon.
    * Slots go 24 pixels apart from origin, and each slot's cell gets the marker that update offers
    * collecting on. For example, two chicken types make slots at origin.x and origin.x + 24.
    */
   private static void placeSlots(int category, Point origin, byte marker, int objectType, Vector slots) {
      int placed = 0;

      for(int index = 0; index < placedObjects.size(); ++index) {
         Entry entry;
         AnimalDef def;
         if((def = FarmCatalog.getAnimal((entry = (Entry)placedObjects.elementAt(index)).typeId)).category == category && def.productIconId != -1) {
            boolean found = false;

            for(int slot = 0; slot < slots.size(); ++slot) {
               if(((Point)slots.elementAt(slot)).z == entry.typeId) {
                  found = true;
                  break;
               }
            }

            if(!found) {
               int slotX = origin.x + placed * 24;
               slots.addElement(new Point(slotX, origin.y, entry.typeId));
               int tile = World.findTileIndex(slotX, origin.y);
               World.cells[tile] = marker;
               World.decorations.addElement(new MapDecoration(objectType, slotX, origin.y, 24));
               ++placed;
            }
         }
      }
   }

   /**
    * Links TargetUnit animals by type and sets every animal's growth stage from its age.
    */
   public static void updateObjectStates() {
      Vector groups = new Vector();

      for(int index = 0; index < placedObjects.size(); ++index) {
         Entry entry;
         AnimalDef def = FarmCatalog.getAnimal((entry = (Entry)placedObjects.elementAt(index)).typeId);
         if(entry instanceof TargetUnit) {
            boolean found = false;

            // All TargetUnit objects of the same typeId share the itemId of the first one met as
            // their groupId. Each group's Point keeps that itemId in x and the typeId in id.
            for(int group = 0; group < groups.size(); ++group) {
               Point point;
               if((point = (Point)groups.elementAt(group)).z == entry.typeId) {
                  ((TargetUnit)entry).linkedId = point.x;
                  found = true;
                  break;
               }
            }

            if(!found) {
               ((TargetUnit)entry).linkedId = entry.id;
               // The group Point keeps the first id in x and the typeId in z, which the lookup
               // above compares.
               groups.addElement(new Point(entry.id, 0, entry.typeId));
            }
         }

         int stageLength;
         // A stage lasts a third of the grow time, in seconds. For example, 30 minutes gives 600:
         // age 700 is stage 1, and age 1300 is capped at 2. A zero length leaves the stage
         // unchanged.
         if((stageLength = def.growMinutes * 60 / 3) > 0) {
            entry.growthStage = entry.age / stageLength;
         }

         if(entry.growthStage > 2) {
            entry.growthStage = 2;
         }

         // An age of -1, or category 3, always means stage 0.
         if(entry.age == -1 || def.category == 3) {
            entry.growthStage = 0;
         }
      }
   }

   /**
    * Applies a planting on the farm maps: the plot is reset to a fresh crop and one seed is used,
    * and the seed entry is removed at zero. Without a matching seed nothing changes.
    */
   public final void plantSeed(int plotIndex, int cropId) {
      if(World.mapId != 24 && World.mapId != 53) {
         return;
      }

      Item seed;
      if((seed = Item.find(sellItems, cropId)) != null) {
         FarmPlot plot;
         (plot = (FarmPlot)plots.elementAt(plotIndex)).cropId = cropId;
         plot.tileCode = this.tileCodes[4];
         World.tiles[plot.row * World.columns + plot.col] = plot.tileCode;
         plot.stage = 0;
         plot.infested = false;
         plot.weedy = false;
         plot.growTime = 0;
         plot.plantedAt = 0L;
         plot.health = 100;
         plot.harvestMark = 0;
         --seed.count;
         if(seed.count <= 0) {
            sellItems.removeElement(seed);
         }
      }
   }

   /**
    * Works out the plot's stage and tile code from its crop and growth time, and writes the tile
    * to the map.
    */
   public final void updatePlotTile(int index) {
      FarmPlot plot;
      if((plot = (FarmPlot)plots.elementAt(index)).cropId == -1) {
         plot.tileCode = this.tileCodes[2];
      } else {
         CropDef crop;
         // A stage lasts a fifth of the grow time. For example, 10 minutes gives 120 seconds, so
         // growTime 300 is stage 2, and anything at 600 or more is stage 5.
         int stageLength = (crop = FarmCatalog.findCrop(plot.cropId)).growMinutes * 60 / 5;
         plot.stage = plot.growTime / stageLength;
         if(plot.stage >= 5) {
            plot.stage = 5;
         }

         // Stage 6 marks a finished plot: negative time, more than witherMinutes past ripeness, or
         // a harvestMark of 100. With 10 and 5 minutes, growTime 900 is still ripe and 901 is
         // withered.
         if(plot.growTime < 0 || plot.growTime - crop.growMinutes * 60 > crop.witherMinutes * 60 || plot.harvestMark == 100 || plot.stage < 0) {
            plot.stage = 6;
         }

         if(plot.needsWater) {
            plot.tileCode = this.tileCodes[3];
         } else {
            plot.tileCode = this.tileCodes[4];
         }
      }

      World.tiles[plot.row * World.columns + plot.col] = plot.tileCode;
   }

   /**
    * On the owner's farm the plot is marked harvested and its pests cleared; a visitor's copy
    * keeps its state. The amount is added to storage under the crop id either way.
    */
   public static void harvestPlot(int index, int amount) {
      FarmPlot plot = (FarmPlot)plots.elementAt(index);
      if(farmId == GameMidlet.player.id) {
         plot.stage = 6;
         plot.harvestMark = 100;
         plot.infested = false;
         plot.weedy = false;
      }

      if(amount > 0) {
         CropDef crop = FarmCatalog.findCrop(plot.cropId);
         // The floating text uses the crop's sprite 5 cut from its icon sheet, scaled by
         // Scale.factor.
         FrameRegion region = Icons.frames[crop.sprites[5]];
         Game.showFloatingText(amount, plot.col * World.tileSize + 11, plot.row * World.tileSize, -1,
            MathUtil.createRegion(region.srcX * Scale.factor, region.srcY * Scale.factor, region.width * Scale.factor, region.height * Scale.factor, Icons.getImage(region.imageIndex).image), -1);
      }

      Item stored;
      if((stored = Item.find(storage, plot.cropId)) != null) {
         stored.count += amount;
         return;
      }

      Item item;
      (item = new Item()).id = (byte)plot.cropId;
      item.count = amount;
      item.iconId = FarmCatalog.findCrop(plot.cropId).iconId;
      item.name = FarmCatalog.findCrop(plot.cropId).name;
      storage.addElement(item);
   }

   /**
    * Adds an animal's products to storage under its typeId. When the product has an icon, the
    * amount floats 25 pixels above the slot for that type: coop slots for category 1, barn slots
    * for category 2.
    */
   public static void collectProduct(int objectId, int amount) {
      Entry entry = findEntry(objectId);
      if(amount > 0 && entry != null) {
         AnimalDef def = FarmCatalog.getAnimal(entry.typeId);
         Item stored;
         if((stored = Item.find(storage, entry.typeId)) != null) {
            stored.count += amount;
         } else {
            Item item;
            (item = new Item()).id = (short)entry.typeId;
            item.count = amount;
            item.name = def.name;
            item.iconId = def.iconId;
            storage.addElement(item);
         }

         if(Icons.getImage(def.productIconId) != null) {
            Point slot = null;
            if(def.category == 1) {
               slot = findSlot(leftSlots, entry.typeId);
            } else if(def.category == 2) {
               slot = findSlot(rightSlots, entry.typeId);
            }

            if(slot != null) {
               Game.showFloatingText(amount, slot.x, slot.y - 25, -1, Icons.getImage(def.productIconId).image, -1);
            }
         }
      }
   }

   /**
    * Returns the first slot whose z equals typeId, or null.
    */
   private static Point findSlot(Vector slots, int typeId) {
      for(int index = 0; index < slots.size(); ++index) {
         Point slot;
         if((slot = (Point)slots.elementAt(index)).z == typeId) {
            return slot;
         }
      }

      return null;
   }

   /**
    * Messages for a farm other than the one shown are ignored.
    */
   public static void updateResource(int id, int amount, byte resource, String message) {
      if(id != farmId) {
         return;
      }

      GameMidlet.player.resources[resource] = amount;
      Game.showMessage(message);
      Game.hideLoading();
   }

   public static void requestFarm(int id) {
      FarmSender.getInstance().enterFarm(id);
   }

   /**
    * Opens the grid with shop, items and storage tabs. Crops are indexed by position and animals
    * carry their definitions; onEnter is called before open.
    */
   public final void showShop() {
      Vector panels = new Vector();

      for(int index = 0; index < FarmCatalog.cropTypes.length; ++index) {
         int cropIndex = index;
         panels.addElement(new CropShopPanel(this, Strings.actionLabel, new BuyCropAction(this, cropIndex), cropIndex));
      }

      int size = FarmCatalog.animals.size();

      for(int index = 0; index < size; ++index) {
         AnimalDef def = (AnimalDef)FarmCatalog.animals.elementAt(index);
         panels.addElement(new MenuItemUnit(this, Strings.actionLabel, new BuyUnitAction(this, def), def, index));
      }

      ItemGridMenu.getInstance().onEnter();
      ItemGridMenu.getInstance().open(new String[]{Strings.shopTab, Strings.itemsTab, Strings.storageTab}, new Vector[]{panels, this.buildItemList(), this.buildStorageList()}, null);
   }

   /**
    * Only items marked for sale with a coin or cash price above zero are listed.
    */
   private Vector buildItemList() {
      Vector panels = new Vector();

      for(int index = 0; index < FarmCatalog.items.size(); ++index) {
         ObjectRef ref;
         if((ref = (ObjectRef)FarmCatalog.items.elementAt(index)).forSale && (ref.cashPrice > 0 || ref.coinPrice > 0)) {
            panels.addElement(new MenuItemSprite(this, Strings.actionLabel, new BuyObjectAction(this, ref), ref, index));
         }
      }

      return panels;
   }

   /**
    * Stored entries come first, each sellable with its index; extra items follow with their
    * catalog definitions.
    */
   private Vector buildStorageList() {
      Vector panels = new Vector();
      int size = storage.size();

      for(int index = 0; index < size; ++index) {
         int slot = index;
         Item item = (Item)storage.elementAt(slot);
         panels.addElement(new StoragePanel(this, Strings.confirmLabel, new SellStoredAction(this, item), item, slot));
      }

      for(int index = 0; index < extraItems.size(); ++index) {
         int slot = index;
         Item item;
         ObjectRef ref = findItemDef((item = (Item)extraItems.elementAt(index)).id);
         panels.addElement(new InfoItem(this, "", new ExtraItemAction(this, ref), ref, slot, item));
      }

      return panels;
   }

   /**
    * Only the farm's owner may open it. The second tab lists seeds, then inventory items, by
    * index.
    */
   public final void showStorage() {
      if(GameMidlet.player.id != farmId) {
         Game.showMessage(Strings.notOwnFarmMessage);
         return;
      }

      Vector slots = new Vector();

      for(int index = 0; index < sellItems.size(); ++index) {
         slots.addElement(new SellItemButton(this, "", new NoOpSellCardAction(this), index));
      }

      for(int index = 0; index < inventory.size(); ++index) {
         slots.addElement(new ItemButton(this, "", new NoOpInventoryAction(this), index));
      }

      ItemGridMenu.getInstance().onEnter();
      ItemGridMenu.getInstance().open(new String[]{Strings.storageTab, Strings.inventoryTab}, new Vector[]{this.buildStorageList(), slots}, null);
   }

   public final void onKeyPressed(int action) {
      switch(action) {
      // An empty, uncleared plot opens the plot menu and a cleared empty plot opens the seed menu.
      // The branch below then handles buying land, ripe crops and growing plots.
      case 0: {
         int index;
         if((index = this.cellIndexAt(cursorCell.x, cursorCell.y)) >= 0 && index < plots.size()) {
            FarmPlot plot;
            if((plot = (FarmPlot)plots.elementAt(index)).cropId == -1 && plot.tileCode != this.tileCodes[1]) {
               this.showPlotMenu(plot);
               break;
            }

            if(plot.cropId == -1 && plot.tileCode == this.tileCodes[1]) {
               this.showSellMenu();
               break;
            }
         }

         if(World.mapId != 25) {
            int cell = this.cellIndexAt(cursorCell.x, cursorCell.y);
            int size = plots.size();
            // The cell just past the last plot is the buy-land cell and asks the server for more
            // land.
            if(cell - size == 0) {
               Game.showLoading(Strings.waitingText);
               FarmSender.getInstance().askForLand(farmId);
            }

            if(cell >= 0 && cell < size) {
               FarmPlot plot;
               if((plot = (FarmPlot)plots.elementAt(cell)).cropId == -1) {
                  this.showSellMenu();
                  break;
               }

               if(plot.stage == 5) {
                  int harvestIndex = this.cellIndexAt(cursorCell.x, cursorCell.y);
                  FarmPlot target = (FarmPlot)plots.elementAt(harvestIndex);
                  if(GameMidlet.player.id != farmId) {
                     VisitState.visiting = true;
                     // A visitor marks a ripe plot with 20, and a mark of 20 or more refuses it
                     // again. With a batch delay, the harvest is queued and only sent when leave
                     // runs.
                     if(target.harvestMark >= 20) {
                        Game.showMessage(Strings.alreadyTakenMessage);
                        return;
                     }

                     target.harvestMark = 20;
                     Game.showFloatingText(Strings.stealText, target.col * World.tileSize + 11, target.row * World.tileSize, -1, 1, -1);
                     if(VisitState.batchDelay > 0) {
                        if(this.pendingActions == null) {
                           this.pendingActions = new Vector();
                        }

                        this.pendingActions.addElement(new PendingHarvest(this, harvestIndex));
                        return;
                     }
                  }

                  FarmSender.getInstance().harvest(farmId, harvestIndex);
                  break;
               }

               this.showPlotMenu(plot);
            }
         }

         return;
      }
      case 1:
         // While visiting on the farm maps, the menu list is not shown.
         if(VisitState.visiting && (World.mapId == 24 || World.mapId == 53)) {
            break;
         }

         Game.list.showList(this.menuItems, 0);
         return;
      case 2:
         this.showItemMenu();
         return;
      case 3:
         this.showPlantMenu();
         return;
      // Both choices send the answer, reset the refresh timer and reload the farm.
      case 51:
         FarmSender.getInstance().sendChoice(farmId, (byte)1);
         this.lastActionTime = System.currentTimeMillis();
         FarmSender.getInstance().enterFarm(farmId);
         return;
      case 52:
         FarmSender.getInstance().sendChoice(farmId, (byte)2);
         this.lastActionTime = System.currentTimeMillis();
         FarmSender.getInstance().enterFarm(farmId);
         return;
      case 4: {
         // The slot ahead of the player: coop slots are category 1, barn slots category 2, where
         // feed for the barn animals is also chosen.
         int col = (GameMidlet.player.mode == WalkingUnit.MODE_DEFAULT ? GameMidlet.player.posX - 23 : GameMidlet.player.posX + 23) / World.tileSize;
         int row = GameMidlet.player.posY / World.tileSize;
         for(int index = 0; index < leftSlots.size(); ++index) {
            Point slot = (Point)leftSlots.elementAt(index);
            // Every slot in the cell ahead is collected; a barn slot also opens the feed menu for
            // category 2.
            if(slot.x / World.tileSize == col && slot.y / World.tileSize == row) {
               this.collectAll(1, index, leftSlots);
            }
         }

         for(int index = 0; index < rightSlots.size(); ++index) {
            Point slot = (Point)rightSlots.elementAt(index);
            if(slot.x / World.tileSize == col && slot.y / World.tileSize == row) {
               this.collectAll(2, index, rightSlots);
               this.showFeedMenu((byte)2, (byte)0);
            }
         }

         return;
      }
      case 20:
         this.onMenuAction(action);
         return;
      case 21:
         this.showShop();
         return;
      case 22:
         this.showStorage();
         return;
      // Code 53 is the confirmation asked by clearPlot for a growing crop.
      case 53:
         this.startAction((byte)0, -1);
         Game.closeMenu();
         return;
      case 54:
         this.leave();
         break;
      default:
         break;
      }
   }

   /**
    * The animal's prices[0] and prices[1] go in the same order as the coin and cash actions.
    */
   protected final void showBuyDialog(AnimalDef def) {
      Game.showPriceDialog(def.prices[0], def.prices[1], new PayUnitCoinsAction(this, def), new PayUnitCashAction(this, def), null);
   }

   /**
    * Closes the popup list before asking; code 54 then calls leave.
    */
   public static void confirmLeave() {
      if(World.mapId == 24 || World.mapId == 53) {
         PopupList popup = Game.list;
         Game.list.horizontal = false;
         popup.active = false;
         Game.showMessage(Strings.leaveConfirmText, 54);
      }
   }

   /**
    * Sends the use only when the item is in the inventory and reports whether it did; the local
    * count is left to later messages.
    */
   public static boolean useInventoryItem(short itemId, int plotIndex) {
      Item item;
      if((item = Item.find(inventory, itemId)) == null) {
         return false;
      }

      FarmSender.getInstance().useItem(farmId, plotIndex, itemId);
      return true;
   }

   /**
    * Lists type 5 items of the given category or of category 101; kind is not read.
    */
   public final void showFeedMenu(byte category, byte kind) {
      Vector panels = new Vector();

      for(int index = 0; index < inventory.size(); ++index) {
         Item item;
         ObjectRef ref;
         if(((ref = findItemDef((item = (Item)inventory.elementAt(index)).id)).category == category || ref.category == 101) && ref.type == 5) {
            panels.addElement(new DrawableButton(this, new StringBuffer(String.valueOf(ref.name)).append("(").append(item.count).append(")").toString(), new SelectTargetAction(this, category, item), ref));
         }
      }

      Game.list.showItems(panels, Game.centerX, World.tileSize * Scale.factor, World.tileSize * Scale.factor);
   }

   /**
    * A visitor's collection shows the steal text above the origin. With a batch delay it is queued
    * for leave; pendingActions was created in collectAll.
    */
   private void collectFrom(Entry entry, Point origin) {
      if(VisitState.visiting && farmId != GameMidlet.player.id) {
         Game.showFloatingText(Strings.stealText, origin.x, origin.y - 25, -1, 1, -1);
         if(VisitState.batchDelay > 0) {
            this.pendingActions.addElement(new SendDataAction(this, entry));
            return;
         }

         FarmSender.getInstance().collectProduct(farmId, entry.id);
         return;
      }

      FarmSender.getInstance().collectProduct(farmId, entry.id);
   }

   /**
    * Resets produce to zero for every animal of the slot's type that has some. A request is sent
    * only when the animal's category equals the category passed in.
    */
   public final void collectAll(int category, int slotIndex, Vector slots) {
      if(slotIndex >= 0 && slotIndex < slots.size()) {
         if(GameMidlet.player.id != farmId) {
            VisitState.visiting = true;
         }

         if(VisitState.visiting && this.pendingActions == null) {
            this.pendingActions = new Vector();
         }

         Point slot = (Point)slots.elementAt(slotIndex);

         for(int index = 0; index < placedObjects.size(); ++index) {
            Entry entry;
            AnimalDef def = FarmCatalog.getAnimal((entry = (Entry)placedObjects.elementAt(index)).typeId);
            if(entry.produce > 0 && slot.z == entry.typeId) {
               entry.produce = 0;
               if(category == 1 && def.category == category) {
                  this.collectFrom(entry, Coop.origin);
               }

               if(category == 2 && def.category == category) {
                  this.collectFrom(entry, Barn.origin);
               }
            }
         }
      }
   }

   /**
    * Coins are stored in resource 1. The sold item leaves storage, or the extra items if it is not
    * in storage. An open grid is rebuilt: on map 25 it reopens the shop at tab 2, and elsewhere
    * the storage screen.
    */
   public final void onItemSold(int price, int coins, short itemId) {
      GameMidlet.player.resources[1] = coins;
      Game.showMessage(new StringBuffer(String.valueOf(Strings.soldPrefix)).append(price).append(Strings.soldSuffix).toString());
      Item item;
      if((item = Item.find(storage, itemId)) == null) {
         Item extra = Item.find(extraItems, itemId);
         extraItems.removeElement(extra);
      } else {
         storage.removeElement(item);
      }

      if(Game.currentScreen == ItemGridMenu.getInstance()) {
         ItemGridMenu.getInstance().closeMenu();
         if(World.mapId == 25) {
            this.showShop();
            ItemGridMenu.tabIndex = 2;
            ItemGridMenu.getInstance().refreshGrid();
         } else {
            this.showStorage();
         }
      }

      Game.list.active = false;
   }

   /**
    * The gain shown is the new coin total minus the old one, drawn with the animal's current
    * frame. Coins are updated even when the id is not found.
    */
   public static void removeObject(int objectId, int coins) {
      Entry entry;
      if((entry = findEntry(objectId)) != null) {
         int gained = coins - GameMidlet.player.resources[1];
         World.focused = null;
         AnimalDef def;
         Image image = Icons.getImage((def = FarmCatalog.getAnimal(entry.typeId)).stageIcons[entry.growthStage]).image;
         Game.showFloatingText(gained, entry.posX, entry.posY - 7, -1, MathUtil.createRegion(0, entry.frameIndex * entry.frameHeight, image.getWidth(), entry.frameHeight, image), -1);
         placedObjects.removeElement(entry);
         World.objects.removeElement(entry);
      }

      GameMidlet.player.resources[1] = coins;
   }

   public final void showNotice(byte kind, String text) {
      Game.confirm(text, new SendCommandAction(this, kind));
   }

   /**
    * Runs every queued visitor action in order, clears the selection and plots, and loads scene
    * 25.
    */
   public final void leave() {
      if(this.pendingActions != null) {
         for(int index = 0; index < this.pendingActions.size(); ++index) {
            ((Action)this.pendingActions.elementAt(index)).perform();
         }
      }

      Barn.selection = -1;
      VisitState.selection = -1;
      this.pendingActions = null;
      this.contextTarget = null;
      plots.removeAllElements();
      SceneLoader.getInstance().load(25, 0);
   }

   private GameObject contextTarget;

   /** Stops the running action and its walk. */
   public final void resetState() {
      // With playerCell cleared first, finishAction finds no plot, so no clear or water is applied
      // or sent.
      pendingIndex = -1;
      this.playerCell = null;
      this.finishAction();
   }

   /**
    * Reads the farm map's points (map 24's text, one "name column row" a line, in cells): plot
    * blocks, field, barn, coop and barn slots, trough, name sign, the player's start, and the
    * field's and barn's widths (fieldWidth/barnWidth n 0).
    */
   private void loadLayout() {
      String text = GameMidlet.readText(Strings.resourcePath() + "/maps/24.txt");
      int start = 0;
      while(text != null && start < text.length()) {
         int end = text.indexOf('\n', start);
         if(end < 0) {
            end = text.length();
         }

         String[] parts = Game.textRenderer.split(text.substring(start, end).trim(), " ");
         start = end + 1;
         // Lines with fewer than three fields, such as blank ones, are skipped.
         if(parts.length < 3) {
            continue;
         }

         String name = parts[0];
         int col = Integer.parseInt(parts[1]);
         int row = Integer.parseInt(parts[2]);
         // Points are kept in pixels at 24 per cell, while block origins stay in cells.
         Point point = new Point(col * 24, row * 24);
         if(name.startsWith("block")) {
            // The digit after "block" selects the block; for example, "block2 10 5" sets block 2
            // to cell (10, 5).
            this.blockOrigins[name.charAt(5) - '0'] = new Point(col, row);
         } else if(name.equals("field")) {
            fieldCell = point;
         } else if(name.equals("fieldWidth")) {
            Field.baseColumns = col;
         } else if(name.equals("barn")) {
            barnCell = point;
         } else if(name.equals("barnWidth")) {
            Barn.extraColumns = col;
         } else if(name.equals("barnSlots")) {
            Barn.origin = point;
         } else if(name.equals("coopSlots")) {
            Coop.origin = point;
         } else if(name.equals("trough")) {
            BarnAnimal.troughPos = point;
         } else if(name.equals("sign")) {
            labelAnchor = point;
         } else if(name.equals("player")) {
            // The player starts in the middle of the named cell.
            GameMidlet.player.setPosition(point.x + 12, point.y + 12);
         }
      }
   }

   /** Moves the points right of the widened columns along with the map. */
   private void shiftLayout(int barnColumn, int barnColumns, int fieldColumn, int fieldColumns) {
      Point[] points = new Point[]{fieldCell, barnCell, labelAnchor, Coop.origin, Barn.origin, BarnAnimal.troughPos};
      for(int index = 0; index < points.length; ++index) {
         Point point = points[index];
         // A point whose column lies right of a repeated column moves by the added width. For
         // example, with barnColumn 20 and 2 barn columns, x = 504 (column 21) becomes 552.
         point.x += (point.x / 24 > barnColumn ? barnColumns * 24 : 0) + (point.x / 24 > fieldColumn ? fieldColumns * 24 : 0);
      }

      for(int block = 0; block < this.blockOrigins.length; ++block) {
         Point origin = this.blockOrigins[block];
         origin.x += (origin.x > barnColumn ? barnColumns : 0) + (origin.x > fieldColumn ? fieldColumns : 0);
      }
   }

   /**
    * Nulling cutSprite makes loadAssets load every sprite again next time; mapSprite and tcSprite
    * are not cleared here.
    */
   public static void releaseAssets() {
      cutSprite = null;
      buyLandImage = null;
      viewSprite = null;
      tileImages = null;
      wgSprite = null;
   }

   /**
    * Dropping pendingActions first means leave sends none of the queued visitor actions.
    */
   public final void close() {
      this.pendingActions = null;
      this.leave();
   }

   /**
    * Linear search of the placed animals by id; returns null when none matches.
    */
   public static Entry findEntry(int id) {
      for(int index = 0; index < placedObjects.size(); ++index) {
         Entry entry;
         if((entry = (Entry)placedObjects.elementAt(index)).id == id) {
            return entry;
         }
      }

      return null;
   }

   /**
    * Only sends the plant request; the plot and seed count change when plantSeed runs.
    */
   static void plantFromList(FarmScene scene, int seedIndex) {
      int index;
      if((index = scene.cellIndexAt(cursorCell.x, cursorCell.y)) < plots.size()) {
         Item seed = (Item)sellItems.elementAt(seedIndex);
         FarmSender.getInstance().plant(farmId, index, seed.id);
      }
   }

   /**
    * A growing crop asks for confirmation with code 53; an empty or finished plot starts clearing
    * at once.
    */
   static void clearPlot(FarmScene scene, FarmPlot plot) {
      if(plot.cropId != -1 && plot.stage < 6) {
         Game.confirm(Strings.clearConfirmText, 53);
         return;
      }

      scene.startAction((byte)0, -1);
      Game.closeMenu();
   }

   /**
    * Starts action 4, which walks to the focused object's cell.
    */
   static void startPlacing(FarmScene scene, byte kind, int index) {
      scene.startAction((byte)4, index);
   }

   /**
    * For kinds other than 3, the first call only opens the detail view. Prices come from the crop
    * (kind 0), decoration (2) or item (4) catalogs, and any other kind costs zero. For example,
    * coin price 15 with quantity 3 asks 45 coins.
    */
   static void showPriceDialog(FarmScene scene, int id, int kind) {
      if(kind != 3 && !ItemGridMenu.isDetailShowing()) {
         ItemGridMenu.showDetail();
         return;
      }

      int quantity = ItemGridMenu.getQuantity();
      int coinPrice = 0;
      int cashPrice = 0;
      if(kind == 0) {
         CropDef crop;
         coinPrice = (crop = FarmCatalog.findCrop(id)).prices[0];
         cashPrice = crop.prices[1];
      } else if(kind == 2) {
         coinPrice = FarmCatalog.getDecoration(id).prices[0];
         cashPrice = FarmCatalog.getDecoration(id).prices[1];
      } else {
         ObjectRef ref;
         if(kind == 4 && (ref = findItemDef(id)) != null) {
            coinPrice = ref.coinPrice;
            cashPrice = ref.cashPrice;
         }
      }

      Game.showPriceDialog(coinPrice * quantity, cashPrice * quantity, new PayCoinsAction(scene, id, quantity, coinPrice), new PayCashAction(scene, id, quantity, cashPrice), null);
   }

   /**
    * The sale is confirmed first; SellItemAction carries the item id.
    */
   static void confirmItem(FarmScene scene, short itemId) {
      Game.confirm(Strings.confirmItemText, new SellItemAction(scene, itemId));
   }

   static Vector getSellItems() {
      return sellItems;
   }
}
