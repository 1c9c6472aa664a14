package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FarmScene extends BaseScreen {
   private static FarmScene instance;
   public static int farmId;
   private String levelName;
   public static Vector plots;
   private static Vector sellItems = new Vector();
   public static Vector inventory = new Vector();
   private static Vector extraItems = new Vector();
   public static Vector storage;
   public static Vector leftSlots;
   public static Vector rightSlots;
   public static Vector placedObjects = new Vector();
   public static Vector[] slotLists = new Vector[2];
   private byte[] tileCodes;
   public static Image[] tileImages;
   public static Image buyLandImage;
   public static Image coinImage;
   public static SpriteSheet viewSprite;
   public static SpriteSheet wgSprite;
   public static SpriteSheet mapSprite;
   public static SpriteSheet tcSprite;
   public static SpriteSheet cutSprite;
   public Point[] blockOrigins;
   private Vector pendingActions;
   public static int offsetY;
   public static int offsetX;
   public static Point cursorCell;
   public static Point labelAnchor;
   public static Point homeCell;
   public static Point startCell;
   public static byte actionType = -1;
   public static byte animFrame;
   private Point playerCell;
   private int animTick;
   private static int blockSize = 12;
   private static int blockWidth = 6;
   private static int pendingIndex = -1;
   private int actionTicks;
   private long lastActionTime;
   private static int idleTicks = 0;
   private static final byte[][] animFrames;
   private static MenuItem inspectAction;
   private static MenuItem tradeAction;
   private static MenuItem placeAction;
   private static MenuItem blockedAction;
   public static SpriteSheet iBSprite;
   public Vector menuItems;
   Entry focusObject;
   private long lastStepTime;
   public static boolean cursorHidden;
   private boolean autoMoving;
   private int blinkFrame = 0;

   static {
      // There is one row per actionType (0..4) and one column per animTick (0..9). Each row shows
      // its first frame for ticks 0-4 and its second frame for ticks 5-9. Row 0 uses frames 0 and
      // 1.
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

   public static FarmScene getInstance() {
      if(instance == null) {
         instance = new FarmScene();
      }

      return instance;
   }

   public final void onShow() {
      super.onShow();
   }

   public static void loadAssets() {
      // cutSprite serves as the loaded flag. releaseAssets clears it so the next call loads again.
      if(cutSprite != null) {
         return;
      }

      ResourcePack.open(Strings.farmPack);
      buyLandImage = ResourcePack.loadImage("buyLand");
      // Frame sizes are given in base pixels and scaled by Scale.factor.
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

   public final void initActions() {
      inspectAction = new MenuItem(Strings.actionLabel, 0);
      // The trade action exists only for input mode 0. In other modes softAction takes whatever
      // tradeAction already holds.
      if(Game.inputMode == 0) {
         tradeAction = new MenuItem(Strings.tradeLabel, 1);
      }

      placeAction = new MenuItem((String)null, 2);
      blockedAction = new MenuItem((String)null, 3);
      softAction = tradeAction;
   }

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
      // The timer button comes from the CityScene instance, so creating this scene also creates
      // that one.
      this.menuItems.addElement(CityScene.getInstance().timerButton);
      MenuItem exitItem = new MenuItem(Strings.exitLabel, 20);
      this.menuItems.addElement(exitItem);
   }

   private void showPlantMenu() {
      Vector panels = new Vector();

      for(int index = 0; index < inventory.size(); ++index) {
         Item item;
         ObjectRef ref;
         if((ref = findItemDef((item = (Item)inventory.elementAt(index)).id)).type == 5 && (ref.category == 4 || ref.category == 101)) {
            panels.addElement(new ItemPanel(this, ref.name, new ChargeAction(this, item), ref));
         }
      }

      // On large screens grid cells are a third larger. A base of 48 becomes 64.
      int size;
      if(Game.largeScreen) {
         size = Effects.tileSize * Scale.factor;
         int baseSize = size;
         size += baseSize / 3;
      } else {
         size = Effects.tileSize * Scale.factor;
      }

      Game.popup.showGrid(panels, Game.menuArea, size, size);
   }

   private void showSellMenu() {
      if(sellItems.size() == 0) {
         Game.showMessage(Strings.noSeedsMessage);
      } else {
         Vector panels = new Vector();

         for(int index = 0; index < sellItems.size(); ++index) {
            int slot = index;
            Item item = (Item)sellItems.elementAt(slot);
            panels.addElement(new MenuItemPanel(this, "" + item.name + "(" + item.count + ")", new SetValueAction(this, slot), item));
         }

         int size;
         if(Game.largeScreen) {
            size = Effects.tileSize * Scale.factor;
            int baseSize = size;
            size += baseSize / 3;
         } else {
            size = Effects.tileSize * Scale.factor;
         }

         Game.popup.showGrid(panels, Game.menuArea, size, size);
      }
   }

   public static void showChoiceDialog(String title) {
      Vector items = new Vector();
      items.addElement(new MenuItem(Strings.firstChoiceLabel, 51));
      items.addElement(new MenuItem(Strings.secondChoiceLabel, 52));
      items.addElement(Game.backItem);
      Game.showMenu(title, items);
   }

   private void showPlotMenu(TimedTileMarker plot) {
      Vector panels = new Vector();
      ToggleButtonPanel waterButton = new ToggleButtonPanel(this, Strings.waterLabel, 1);
      // Clearing is offered to the owner always, and to visitors only for empty or finished plots.
      if(farmId == GameMidlet.player.itemId || plot.cropId == -1 || plot.stage >= 6) {
         panels.addElement(new SecondaryButtonPanel(this, Strings.clearLabel, new OpenScreenAction(this, plot)));
      }

      panels.addElement(waterButton);
      // Items of category 0 are listed only while a crop is growing.
      if(plot.cropId != -1 && plot.stage < 6) {
         for(int index = 0; index < inventory.size(); ++index) {
            Item item;
            ObjectRef ref;
            if((ref = findItemDef((item = (Item)inventory.elementAt(index)).id)).category == 0) {
               String label = new StringBuffer(String.valueOf(ref.name)).append("(").append(item.count).append(")").toString();
               panels.addElement(new ItemButtonPanel(this, label, new ShowInfoAction(this, item), ref));
            }
         }
      }

      int size;
      if(Game.largeScreen) {
         size = Effects.tileSize * Scale.factor;
         int baseSize = size;
         size += baseSize / 3;
      } else {
         size = Effects.tileSize * Scale.factor;
      }

      Game.popup.showGrid(panels, Game.menuArea, size, size);
   }

   public final void onMenuAction(int action) {
      switch(action) {
      case 1:
         this.startAction((byte)1, pendingIndex);
         return;
      case 2:
         if(Effects.selected != null) {
            Game.closeMenu();
            PacketSender.getInstance().sendSwap(farmId, ((WalkingUnit)Effects.selected).itemId);
         }
      default:
         return;
      case 20:
         Game.showLoading();
         Navigator.getInstance().open(8);
      }
   }

   private void showItemMenu() {
      Vector panels = new Vector();
      Entry entry;
      AnimalDef def = Config.getAnimal((entry = findEntry(((WalkingUnit)Effects.selected).itemId)).typeId);
      panels.addElement(new ActionButton(this, Strings.confirmLabel, 2));

      for(int index = 0; index < inventory.size(); ++index) {
         Item item;
         ObjectRef ref;
         // Only type 5 items of the object's own category are offered, and only for categories 4
         // and 1.
         if((ref = findItemDef((item = (Item)inventory.elementAt(index)).id)).category == def.category && ref.type == 5 && (def.category == 4 || def.category == 1)) {
            int count = item.count;
            // items already dropped on the field are not available again
            if(def.category == 4) {
               // Category 4 drops are tracked in slotLists[1] and category 1 drops in
               // slotLists[0], matching the slot spawnDrops fills.
               count -= slotLists[1].size();
            } else if(def.category == 1) {
               count -= slotLists[0].size();
            }

            panels.addElement(new ItemSlotPanel(this, new StringBuffer(String.valueOf(ref.name)).append("(").append(count).append(")").toString(), new FeedAction(this, item, def), ref));
         }
      }

      for(int index = 0; index < inventory.size(); ++index) {
         Item item;
         ObjectRef ref;
         // Non-type-5 items are offered when their category matches, or is 101, or is 100 for any
         // object that is not category 4. Category 0 is never offered.
         if((ref = findItemDef((item = (Item)inventory.elementAt(index)).id)).type != 5 && ref.category != 0 && (ref.category == def.category || ref.category == 101 || ref.category == 100 && def.category != 4)) {
            panels.addElement(new ItemChoicePanel(this, new StringBuffer(String.valueOf(ref.name)).append("(").append(item.count).append(")").toString(), new UseItemAction(this, ref, item), ref));
         }
      }

      int size;
      if(Game.largeScreen) {
         size = Effects.tileSize * Scale.factor;
         int baseSize = size;
         size += baseSize / 3;
      } else {
         size = Effects.tileSize * Scale.factor;
      }

      Game.popup.showGrid(panels, Game.menuArea, size, size);
   }

   protected final void spawnDrops(Item item, int slot) {
      // Drops fly in the facing direction: +1 for direction 0, -1 otherwise.
      int direction = GameMidlet.player.direction == 0 ? 1 : -1;
      int size = slotLists[slot].size();
      // Particles already on the field count against the item, so nothing more drops once all are
      // out.
      if(item.count - size <= 0) {
         Game.showMessage(Strings.noItemsLeftMessage);
         return;
      }

      // At most 3 drops are made per call, and never more than the count still left.
      for(int drop = 0; drop < 3 && drop < item.count - size; ++drop) {
         Particle particle = new Particle(GameMidlet.player.x, GameMidlet.player.y - 40);
         ObjectRef ref = findItemDef(item.id);
         particle.itemId = item.id;
         particle.type = 2;
         particle.mode = 2;
         particle.speedY = -(4 + Util.random(3));
         particle.speedX = direction * (2 + Util.random(3));
         particle.groundY = GameMidlet.player.y - 20 + Util.random(4) * 5;
         // Category 4 items dropped over tile 14 land between y 50 and 99 and drift less to the
         // side.
         if(ref.category == 4) {
            int tile = Effects.tileIndex(GameMidlet.player.x, GameMidlet.player.y + 23);
            if(Effects.tiles[tile] == 14) {
               particle.groundY = 50 + Util.random(50);
               particle.speedX = direction * Util.random(3);
            }
         }

         particle.listener = new DropListener(this, particle);
         slotLists[slot].addElement(particle);
         Effects.particles.addElement(particle);
      }
   }

   protected final void useItemOnPlot(Item item) {
      int index;
      // Cells past the owned plots, and an empty inventory, do nothing.
      if((index = this.cellIndexAt(cursorCell.x, cursorCell.y)) < plots.size() && inventory.size() != 0) {
         ObjectRef ref;
         byte action;
         // Type 7 items play the action-3 animation.
         if((action = (ref = findItemDef(item.id)).type) == 7) {
            action = 3;
         }

         this.startAction(action, ref.id);
         PacketSender.getInstance().sendUseItem(farmId, index, ref.id);
      }
   }

   public static void showDelta(int before, int after, TimedTileMarker plot, Entry entry) {
      if(before != after) {
         String prefix = "";
         // Only a gain gets an explicit "+". A loss shows its own minus sign.
         if(after - before > 0) {
            prefix = new StringBuffer(String.valueOf(prefix)).append("+").toString();
         }

         int textX;
         int textY;
         // Text goes half a tile above the plot's center column, or 30 pixels above the object.
         if(plot != null) {
            textX = plot.col * Effects.tileSize + Effects.tileSize / 2;
            textY = plot.row * Effects.tileSize - Effects.tileSize / 2;
         } else {
            textX = entry.x;
            textY = entry.y - 30;
         }

         Game.showFloatingText(new StringBuffer(String.valueOf(prefix)).append(after - before).toString(), textX, textY, -1, 0, -1);
      }
   }

   // plots are laid out in blocks of blockSize cells, blockWidth cells per row
   private int cellIndexAt(int col, int row) {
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

   private void startAction(byte type, int index) {
      pendingIndex = index;
      actionType = type;
      // Clearing the current path makes the player head straight for destX/destY.
      GameMidlet.player.pathStep = -1;
      GameMidlet.player.pathX = -1;
      GameMidlet.player.pathY = -1;
      // Placing aims at the cell under the selected object instead of the cursor cell.
      if(actionType == 4) {
         this.playerCell = new Point(Effects.selected.x / Effects.tileSize, Effects.selected.y / Effects.tileSize);
      } else {
         this.playerCell = new Point(cursorCell.x, cursorCell.y);
      }

      // The player aims at the vertical middle of the cell and its left edge, or its right edge
      // when facing left, so the player ends up beside the cell and faces it.
      GameMidlet.player.destY = this.playerCell.y * Effects.tileSize + Effects.tileSize / 2;
      GameMidlet.player.destX = this.playerCell.x * Effects.tileSize;
      if(GameMidlet.player.direction == WalkingUnit.LEFT) {
         GameMidlet.player.destX += Effects.tileSize;
      }
   }

   private void layoutPlots() {
      for(int block = 0; block < this.blockOrigins.length; ++block) {
         for(int cell = 0; cell < blockSize; ++cell) {
            int col = this.blockOrigins[block].x + cell % blockWidth;
            int row = this.blockOrigins[block].y + cell / blockWidth;
            Effects.setMarker(col, row, (byte)51);
            if(block * blockSize + cell < plots.size()) {
               TimedTileMarker plot;
               (plot = (TimedTileMarker)plots.elementAt(block * blockSize + cell)).col = col;
               plot.row = row;
               plot.x = col * Effects.tileSize + Effects.tileSize / 2;
               plot.y = row * Effects.tileSize + 18;
               this.updatePlotTile(block * blockSize + cell);
               Effects.decorations.addElement(plot);
            } else {
               // Only the first cell past the last owned plot gets the buy-land decoration (kind
               // -3).
               if(block * blockSize + cell == plots.size()) {
                  Effects.decorations.addElement(new MapDecoration(-3, col * Effects.tileSize + 20, row * Effects.tileSize + 20, buyLandImage.getWidth()));
               }

               // Filling stops at the first cell whose tile equals tileCodes[0]. The remaining
               // cells of the block keep their tiles, and decorations are still sorted.
               if(Effects.tiles[row * Effects.mapWidth + col] == this.tileCodes[0]) {
                  Effects.sortByDepth(Effects.decorations);
                  return;
               }

               // Unowned cells before that point are set to tile 4.
               Effects.tiles[row * Effects.mapWidth + col] = 4;
            }
         }
      }

      Effects.sortByDepth(Effects.decorations);
   }

   public final void onUpdate() {
      ++this.animTick;
      if(this.animTick >= 10) {
         this.animTick = 0;
      }

      if(actionType != -1) {
         // actionType is used as a row index into animFrames, so only values 0..4 are valid here.
         animFrame = animFrames[actionType][this.animTick];
         ++this.actionTicks;
         // An action finishes on its own about 21 updates after it starts, whether or not the walk
         // has ended.
         if(this.actionTicks > 20) {
            this.actionTicks = 0;
            this.finishAction();
         }
      }

      // On the farm maps the farm state is requested again once more than 300 seconds have passed
      // since the last action or request.
      if((Effects.mapId == 24 || Effects.mapId == 53) && (System.currentTimeMillis() - this.lastActionTime) / 1000L > 300L) {
         this.lastActionTime = System.currentTimeMillis();
         PacketSender.getInstance().sendFarmRequest(farmId);
      }

      Game.world.update();
      updateCursor: {
         if(Effects.mapId != 25) {
            // The cell probed for the cursor lies 23 pixels ahead of the player in the facing
            // direction.
            int probeX;
            if(GameMidlet.player.direction == WalkingUnit.LEFT) {
               probeX = GameMidlet.player.x - 23;
            } else {
               probeX = GameMidlet.player.x + 23;
            }

            int col = probeX / Effects.tileSize;
            int row = GameMidlet.player.y / Effects.tileSize;
            byte marker = Effects.markers[row * Effects.mapWidth + col];
            int index = this.cellIndexAt(col, row);
            // Marker 51 is written on every block cell in layoutPlots. The index may equal
            // plots.size(), which is the buy-land cell.
            if(marker == 51 && index <= plots.size()) {
               cursorCell.x = col;
               cursorCell.y = row;
               // While a clear or water action is running, the cell gets no context action.
               if(actionType != 0 && actionType != 1) {
                  this.contextAction = inspectAction;
               } else {
                  this.contextAction = null;
               }
            } else {
               if(this.contextAction == inspectAction || this.contextAction == blockedAction) {
                  this.contextAction = null;
               }

               cursorCell.x = -1;
               cursorCell.y = -1;
               if(Effects.selected == null) {
                  int ahead = Effects.tileIndex(GameMidlet.player.x + 12, GameMidlet.player.y);
                  int below = Effects.tileIndex(GameMidlet.player.x, GameMidlet.player.y + 12);
                  boolean blocked;
                  // Tile 100 ahead while facing direction 0, or tile 14 below, gives the blocked
                  // action and skips the placing logic below.
                  if(Effects.tiles[ahead] == 100 && GameMidlet.player.direction == 0 || Effects.tiles[below] == 14) {
                     this.contextAction = blockedAction;
                     blocked = true;
                  } else {
                     this.contextAction = null;
                     blocked = false;
                  }

                  if(blocked) {
                     break updateCursor;
                  }
               }

               // The selected target is taken once and kept until the selection is gone, when both
               // the target and placeAction are dropped.
               if(Effects.selected != null && this.contextAction == null) {
                  if(this.contextTarget == null) {
                     this.contextTarget = Effects.selectedTarget;
                  }

                  this.contextAction = placeAction;
               }

               if(Effects.selected == null && this.contextAction == placeAction) {
                  this.contextAction = null;
                  this.contextTarget = null;
               }
            }
         }
      }

      walkToCell: {
         // lastStepTime of -1 means the tool has not been shown yet for this action. It is set
         // only once the player has stopped walking (state 0), and finishAction resets it. Time is
         // counted in tenths of a second.
         if(actionType != -1 && this.lastStepTime == -1L && GameMidlet.player.state == 0) {
            this.lastStepTime = System.currentTimeMillis() / 100L;
            int index = -1;
            if(this.playerCell != null) {
               index = this.cellIndexAt(this.playerCell.x, this.playerCell.y);
            }

            // Placing (type 4) always counts as a valid target, because it aims at a selected
            // object and not at a plot cell.
            if(actionType == 4) {
               index = 0;
            }

            if(this.playerCell.x * Effects.tileSize < GameMidlet.player.x) {
               GameMidlet.player.direction = WalkingUnit.LEFT;
            } else {
               GameMidlet.player.direction = 0;
            }

            GameMidlet.player.facing = GameMidlet.player.direction;
            if(this.focusObject != null) {
               this.focusObject.selected = false;
               this.focusObject = null;
            }

            // If the walk target is not a plot cell, the action ends without showing the tool.
            if(index == -1) {
               this.finishAction();
               break walkToCell;
            }

            GameObject tool = new MapDecoration(-2, GameMidlet.player.x, GameMidlet.player.y - 5, cutSprite.frameWidth);
            Effects.decorations.addElement(tool);
            int shift = 0;
            if(actionType == 0) {
               shift = 5;
               tool.y = GameMidlet.player.y - 8;
            }

            if(GameMidlet.player.direction == 0) {
               tool.x = GameMidlet.player.x + 10 + shift;
            } else {
               tool.x = GameMidlet.player.x - 10 - shift;
            }
         }

         // For action types 0, 1 and 2 the player flips between state 6 and state 0 once more than
         // 2 tenths have passed, which plays the working animation until finishAction runs.
         if(this.lastStepTime != -1L && (actionType == 1 || actionType == 0 || actionType == 2) && System.currentTimeMillis() / 100L - this.lastStepTime > 2L) {
            this.lastStepTime = System.currentTimeMillis() / 100L;
            if(GameMidlet.player.state == 6) {
               GameMidlet.player.setState((byte)0);
            } else {
               GameMidlet.player.setState((byte)6);
            }
         }
      }

      // About every 251 updates on a farm map, one random object gets a bubble listing its needs,
      // problem and low mood (below 20), joined by ", ". Nothing is shown when none apply.
      if((Effects.mapId == 24 || Effects.mapId == 53) && placedObjects.size() > 0 && ++idleTicks > 250) {
         idleTicks = 0;
         int pick = Util.random(placedObjects.size());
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
            entry.bubble = new SpeechBubble(25, text, (byte)0);
            entry.bubble.setPosition(entry.x, entry.y - 45);
         }
      }
   }

   private void finishAction() {
      // This removes the kind -2 tool decorations added in onUpdate. The index steps back after a
      // removal so the element that slides into its place is checked.
      for(int index = 0; index < Effects.decorations.size(); ++index) {
         MapDecoration decoration;
         if((decoration = (MapDecoration)Effects.decorations.elementAt(index)).kind == -2) {
            Effects.decorations.removeElementAt(index);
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
            TimedTileMarker plot = (TimedTileMarker)plots.elementAt(index);
            if(plot.col == col && plot.row == row) {
               plotIndex = index;
               break;
            }
         }
      }

      // If no plot sits at the target cell, the action is dropped with no local change and nothing
      // is sent.
      if(plotIndex == -1) {
         actionType = -1;
         GameMidlet.player.state = 0;
         GameMidlet.player.pathStep = 0;
         return;
      }

      // Only actions started with pendingIndex -1 change the plot here. Clearing (0) resets the
      // tile and stage and tells the server only when a crop was there. Watering (1) sends item id
      // 100 for the plot.
      if(pendingIndex == -1) {
         TimedTileMarker plot = (TimedTileMarker)plots.elementAt(plotIndex);
         switch(actionType) {
         case 0:
            plot.tileCode = this.tileCodes[1];
            plot.stage = 0;
            Effects.tiles[plot.row * Effects.mapWidth + plot.col] = plot.tileCode;
            if(plot.cropId != -1) {
               PacketSender.getInstance().sendPlant(farmId, plotIndex, -1);
            }

            plot.cropId = -1;
            break;
         case 1:
            plot.tileCode = this.tileCodes[4];
            plot.needsWater = false;
            Effects.tiles[plot.row * Effects.mapWidth + plot.col] = plot.tileCode;
            PacketSender.getInstance().sendUseItem(farmId, plotIndex, 100);
            break;
         default:
            break;
         }
      }

      pendingIndex = -1;
      this.playerCell = null;
      actionType = -1;
      GameMidlet.player.pathStep = 0;
      GameMidlet.player.state = 0;
   }

   public final void onInput() {
      if(Game.largeScreen) {
         // An auto-walk ends when no path step is pending and the player has reached its
         // destination. The player then turns to direction 0.
         if(this.autoMoving && GameMidlet.player.pathStep == 0 && GameMidlet.player.x == GameMidlet.player.destX && GameMidlet.player.y == GameMidlet.player.destY) {
            this.autoMoving = false;
            GameMidlet.player.direction = 0;
         }

         if(Game.pointerPressed) {
            cursorHidden = false;
            // The tap is turned into world coordinates through the camera offset before cells are
            // tested.
            int pointerX = Game.pointerX + Camera.getInstance().offsetX;
            int pointerY = Game.pointerY + Camera.getInstance().offsetY;
            int cellSize = Effects.tileSize * Scale.factor;
            // A tap on the current cursor cell runs its context action. A tap on another plot cell
            // starts an auto-walk.
            if(this.contextAction != null && cursorCell != null && pointerX / cellSize == cursorCell.x && pointerY / cellSize == cursorCell.y) {
               this.contextAction.activate();
            } else {
               int cell = pointerY / cellSize * Effects.mapWidth + pointerX / cellSize;
               if(cell >= 0 && cell < Effects.markers.length && Effects.markers[cell] == 51) {
                  Game.lastPointerX = Game.pointerX -= Effects.tileSize;
                  this.autoMoving = true;
               }
            }
         }
      }

      // The soft key uses softAction only when no cell-specific action is active.
      if(Game.keys[5] && (Effects.mapId == 24 || Effects.mapId == 53) && softAction != null && this.contextAction == null) {
         softAction.activate();
      }

      super.onInput();
      Game.world.handleInput();
      // Movement input is ignored while an action is running, so the walk set by startAction is
      // not overridden.
      if(actionType == -1) {
         GameMidlet.player.updateMovement();
      }
   }

   public final void paint(Graphics graphics) {
      this.paintScene(graphics);
      super.paint(graphics);
   }

   public final void paintScene(Graphics graphics) {
      Game.world.paintGround(graphics);
      Game.world.paintLayer(graphics);
      if(Game.inputMode == 0 && cursorCell != null && cursorCell.x != -1 && Effects.mapId != 25) {
         // blinkFrame runs 0..7, so the cursor bobs 0..3 pixels.
         if(this.blinkFrame >= 8) {
            this.blinkFrame = 0;
         }

         // Anchor 3 is HCENTER | VCENTER.
         graphics.drawImage(CityScene.cursorImage, (cursorCell.x * Effects.tileSize + Effects.tileSize / 2) * Scale.factor, (cursorCell.y * Effects.tileSize - 4 + this.blinkFrame / 2) * Scale.factor, 3);
         ++this.blinkFrame;
      }

      if(Effects.mapId != 25) {
         Game.font.drawString(graphics, this.levelName, (labelAnchor.x + 26) * Scale.factor, (labelAnchor.y - 14) * Scale.factor + (Scale.factor - 1) * 7, 2);
      }

      Game.paintOverlay(graphics);
      Effects.paint(graphics);
   }

   public static void setItems(Vector seeds, Vector stored, Vector items, Vector extras) {
      sellItems = seeds;
      int size = seeds.size();

      for(int index = 0; index < size; ++index) {
         Item item;
         CropDef crop;
         if((crop = Config.findCrop((item = (Item)sellItems.elementAt(index)).id)) != null) {
            item.name = crop.name;
         }
      }

      storage = stored;
      int storedSize = stored.size();

      for(int index = 0; index < storedSize; ++index) {
         Item item;
         // In storage, ids below 50 are crops and ids 50..99 are animal products. Only ids 50 and
         // 51 get a name here.
         if((item = (Item)storage.elementAt(index)).id < 50) {
            item.icons[0] = Config.findCrop(item.id).iconId;
            item.name = Config.findCrop(item.id).name;
         } else if(item.id < 100) {
            item.icons[0] = Config.getAnimal(item.id).iconId;
            if(item.id == 51) {
               item.name = Strings.item51Name;
            } else if(item.id == 50) {
               item.name = Strings.item50Name;
            }
         }
      }

      inventory = items;
      extraItems = extras;
   }

   public static ObjectRef findItemDef(int id) {
      for(int index = 0; index < Config.items.size(); ++index) {
         ObjectRef ref;
         if((ref = (ObjectRef)Config.items.elementAt(index)).id == id) {
            return ref;
         }
      }

      return null;
   }

   public static void addItem(Item item, int amount, byte resource) {
      // The resource is set even when the item carries no count.
      GameMidlet.player.resources[resource] = amount;
      if(item.count <= 0) {
         return;
      }

      // Ids 111 and up go to the inventory, merged by id. Ids below 50 go to the seed list, merged
      // by id. Other ids change no list.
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
            item.name = Config.findCrop(item.id).name;
         }

         if(sellItems.size() == 0) {
            sellItems.addElement(item);
         }
      }
   }

   public final void enterFarm(int id, Vector plotList, Vector objects, byte barnColumns, byte fieldColumns) {
      farmId = id;
      VisitState.loaded = false;
      if(id != GameMidlet.player.itemId) {
         PlayerInfo info;
         if((info = Players.find(id)) == null) {
            Game.showMessage(Strings.farmNotFoundMessage);
            return;
         }

         if(info.displayName == null) {
            info.loadName(info.nameKey);
         }

         this.levelName = info.displayName;
         // Dropped particles belong to the farm being viewed, so they are reset when entering
         // another player's farm.
         slotLists[0].removeAllElements();
         slotLists[1].removeAllElements();
      } else {
         this.levelName = GameMidlet.player.name;
      }

      plots = plotList;
      // Objects are replaced only when arriving from outside the farm maps and none are loaded
      // yet, so a refresh while on the farm keeps the live objects.
      if(Effects.mapId != 24 && Effects.mapId != 53 && placedObjects.size() == 0) {
         placedObjects = objects;
      }

      updateObjectStates();
      // Map building and object placement run only when entering from outside map 24 or 53. A
      // refresh on the farm only updates state and lays out the plots again.
      if(Effects.mapId != 24 && Effects.mapId != 53) {
         cursorCell = new Point();
         actionType = -1;
         this.actionTicks = 0;
         Barn.selection = -1;
         VisitState.selection = -1;
         this.blockOrigins = new Point[4];
         Game.world.prepare(25);
         Game.loadState = 0;

         try {
            offsetX = Field.baseColumns + fieldColumns;
            offsetY = Barn.extraColumns + barnColumns;
            // Pixel positions are turned into map columns at 24 pixels per column here, and the
            // barn column sits two columns to the right of homeCell.
            int fieldColumn = startCell.x / 24;
            int barnColumn = homeCell.x / 24 + 2;
            InputStream stream;
            Effects.tiles = new short[(stream = Effects.openMap(25)).available()];

            for(int index = 0; index < Effects.tiles.length; ++index) {
               Effects.tiles[index] = (short)stream.read();
            }

            // widen the map by repeating the tiles of the two expandable columns
            short[] widened = new short[Effects.tiles.length + Effects.mapHeight * (fieldColumns + barnColumns)];
            int target = 0;

            for(int index = 0; index < Effects.tiles.length; ++index) {
               widened[target] = Effects.tiles[index];
               ++target;
               if(index % Effects.mapWidth == fieldColumn) {
                  for(int copy = 0; copy < fieldColumns; ++copy) {
                     widened[target] = Effects.tiles[index];
                     ++target;
                  }
               }

               if(index % Effects.mapWidth == barnColumn) {
                  for(int copy = 0; copy < barnColumns; ++copy) {
                     widened[target] = Effects.tiles[index];
                     ++target;
                  }
               }
            }

            // Width is updated only after the copy, because the loop above must test index %
            // mapWidth against the original width.
            Effects.mapWidth += fieldColumns + barnColumns;
            Effects.tiles = widened;
            Effects.decorations.removeAllElements();
            Game.world.load(null, Effects.mapId + 1, true);
            // The player is moved right by the barn-side extra columns at 24 pixels each, so it
            // keeps its place in the widened map.
            GameMidlet.player.x += barnColumns * 24;
            Effects.addObject(849, startCell.x + 12 + Util.random(offsetX - 2) * 24, startCell.y + 12 + Util.random(3) * 24);
         } catch (Exception e) {
         }

         leftSlots = new Vector();
         rightSlots = new Vector();
         placeSlots(1, Coop.origin, (byte)87, -8, leftSlots);
         placeSlots(2, Barn.origin, (byte)86, -7, rightSlots);
         int size = placedObjects.size();

         for(int index = 0; index < size; ++index) {
            Entry entry;
            (entry = (Entry)placedObjects.elementAt(index)).init();
            Effects.objects.addElement(entry);
         }

         Game.loadState = 1;
         Game.closeMenu();
      }

      // Buy-land markers, plot markers and kinds 100..799 are removed so layoutPlots can add them
      // again without duplicates. The index steps back after each removal.
      for(int index = 0; index < Effects.decorations.size(); ++index) {
         MapDecoration decoration;
         if((decoration = (MapDecoration)Effects.decorations.elementAt(index)).kind < 800 && decoration.kind >= 100 || decoration.kind == -3 || decoration instanceof TimedTileMarker) {
            Effects.decorations.removeElement(decoration);
            --index;
         }
      }

      this.layoutPlots();
      this.lastActionTime = System.currentTimeMillis();
      if(Game.currentScreen != this) {
         super.onShow();
      }
   }

   private static void placeSlots(int category, Point origin, byte marker, int objectType, Vector slots) {
      int placed = 0;

      for(int index = 0; index < placedObjects.size(); ++index) {
         Entry entry;
         AnimalDef def;
         // There is one slot per distinct typeId among objects of the given category that have a
         // product icon. Slots sit 24 pixels apart from origin: three types give origin.x, +24 and
         // +48. Each Point keeps the typeId in id.
         if((def = Config.getAnimal((entry = (Entry)placedObjects.elementAt(index)).typeId)).category == category && def.productIcon != -1) {
            boolean found = false;

            for(int slot = 0; slot < slots.size(); ++slot) {
               if(((Point)slots.elementAt(slot)).id == entry.typeId) {
                  found = true;
                  break;
               }
            }

            if(!found) {
               int slotX = origin.x + placed * 24;
               slots.addElement(new Point(slotX, origin.y, entry.typeId));
               int tile = Effects.tileIndex(slotX, origin.y);
               Effects.markers[tile] = marker;
               Effects.addObject(objectType, slotX, origin.y);
               ++placed;
            }
         }
      }
   }

   public static void updateObjectStates() {
      Vector groups = new Vector();

      for(int index = 0; index < placedObjects.size(); ++index) {
         Entry entry;
         AnimalDef def = Config.getAnimal((entry = (Entry)placedObjects.elementAt(index)).typeId);
         if(entry instanceof GroupedEntry) {
            boolean found = false;

            // All GroupedEntry objects of the same typeId share the itemId of the first one met as
            // their groupId. Each group's Point keeps that itemId in x and the typeId in id.
            for(int group = 0; group < groups.size(); ++group) {
               Point point;
               if((point = (Point)groups.elementAt(group)).id == entry.typeId) {
                  ((GroupedEntry)entry).groupId = point.x;
                  found = true;
                  break;
               }
            }

            if(!found) {
               ((GroupedEntry)entry).groupId = entry.itemId;
               groups.addElement(new Point(entry.itemId, 0, entry.typeId));
            }
         }

         int stageLength;
         // Objects use three growth stages. With growMinutes 30, stageLength is 600, so an age of
         // 1300 gives stage 2. When stageLength is 0 the previous stage is kept, but the cap below
         // still applies.
         if((stageLength = def.growMinutes * 60 / 3) > 0) {
            entry.growthStage = entry.age / stageLength;
         }

         if(entry.growthStage > 2) {
            entry.growthStage = 2;
         }

         // An age of -1 and category 3 always force stage 0, and this check overrides the computed
         // stage.
         if(entry.age == -1 || def.category == 3) {
            entry.growthStage = 0;
         }
      }
   }

   public final void plantSeed(int plotIndex, int cropId) {
      // Planting is applied locally only on the farm maps.
      if(Effects.mapId != 24 && Effects.mapId != 53) {
         return;
      }

      Item seed;
      // Nothing changes when no seed with this id is held. Otherwise one seed is used and the
      // entry is removed at zero.
      if((seed = Item.find(sellItems, cropId)) != null) {
         TimedTileMarker plot;
         (plot = (TimedTileMarker)plots.elementAt(plotIndex)).cropId = cropId;
         plot.tileCode = this.tileCodes[4];
         Effects.tiles[plot.row * Effects.mapWidth + plot.col] = plot.tileCode;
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

   public final void updatePlotTile(int index) {
      TimedTileMarker plot;
      if((plot = (TimedTileMarker)plots.elementAt(index)).cropId == -1) {
         plot.tileCode = this.tileCodes[2];
      } else {
         CropDef crop;
         // Growth is split into five equal stages. With growMinutes 10, stageLength is 120, so a
         // growTime of 250 gives stage 2. Stage 5 is the cap and means ripe.
         int stageLength = (crop = Config.getCrop(plot.cropId)).growMinutes * 60 / 5;
         plot.stage = plot.growTime / stageLength;
         if(plot.stage >= 5) {
            plot.stage = 5;
         }

         // Stage 6 means the crop is finished. That happens when growTime is negative, when the
         // crop has stayed past growMinutes plus witherMinutes, when harvestMark is 100 (the mark
         // harvestPlot sets for the owner), or when the computed stage is negative.
         if(plot.growTime < 0 || plot.growTime - crop.growMinutes * 60 > crop.witherMinutes * 60 || plot.harvestMark == 100 || plot.stage < 0) {
            plot.stage = 6;
         }

         if(plot.needsWater) {
            plot.tileCode = this.tileCodes[3];
         } else {
            plot.tileCode = this.tileCodes[4];
         }
      }

      Effects.tiles[plot.row * Effects.mapWidth + plot.col] = plot.tileCode;
   }

   public static void harvestPlot(int index, int amount) {
      TimedTileMarker plot = (TimedTileMarker)plots.elementAt(index);
      // Only the owner's harvest ends the plot. A visitor's harvest leaves the plot state to the
      // server.
      if(farmId == GameMidlet.player.itemId) {
         plot.stage = 6;
         plot.harvestMark = 100;
         plot.infested = false;
         plot.weedy = false;
      }

      if(amount > 0) {
         CropDef crop = Config.findCrop(plot.cropId);
         SpriteRegion region = Config.spriteRegions[crop.sprites[5]];
         Game.showFloatingText(amount, plot.col * Effects.tileSize + 11, plot.row * Effects.tileSize, -1,
            Util.subImage(region.x * Scale.factor, region.y * Scale.factor, region.width * Scale.factor, region.height * Scale.factor, Config.spriteImages[region.imageIndex]), -1);
      }

      Item stored;
      if((stored = Item.find(storage, plot.cropId)) != null) {
         stored.count += amount;
         return;
      }

      Item item;
      (item = new Item()).id = (byte)plot.cropId;
      item.count = (byte)amount;
      item.icons[0] = Config.findCrop(plot.cropId).iconId;
      item.name = Config.findCrop(plot.cropId).name;
      storage.addElement(item);
   }

   public static void collectProduct(int objectId, int amount) {
      Entry entry = findEntry(objectId);
      if(amount > 0 && entry != null) {
         AnimalDef def = Config.getAnimal(entry.typeId);
         Item stored;
         if((stored = Item.find(storage, entry.typeId)) != null) {
            stored.count += amount;
         } else {
            Item item;
            (item = new Item()).id = (short)entry.typeId;
            item.count = amount;
            item.name = def.name;
            item.icons[0] = def.iconId;
            storage.addElement(item);
         }

         if(IconCache.get(def.productIcon) != null) {
            Point slot = null;
            if(def.category == 1) {
               slot = findSlot(leftSlots, entry.typeId);
            } else if(def.category == 2) {
               slot = findSlot(rightSlots, entry.typeId);
            }

            if(slot != null) {
               Game.showFloatingText(amount, slot.x, slot.y - 25, -1, IconCache.get(def.productIcon).image, -1);
            }
         }
      }
   }

   private static Point findSlot(Vector slots, int typeId) {
      for(int index = 0; index < slots.size(); ++index) {
         Point slot;
         if((slot = (Point)slots.elementAt(index)).id == typeId) {
            return slot;
         }
      }

      return null;
   }

   public static void updateResource(int id, int amount, byte resource, String message) {
      if(id != farmId) {
         return;
      }

      GameMidlet.player.resources[resource] = amount;
      Game.showMessage(message);
   }

   public static void requestFarm(int id) {
      PacketSender.getInstance().sendFarmRequest(id);
   }

   public final void showShop() {
      Vector panels = new Vector();

      for(int index = 0; index < Config.cropTypes.length; ++index) {
         int cropIndex = index;
         panels.addElement(new CropShopPanel(this, Strings.actionLabel, new BuyCropAction(this, cropIndex), cropIndex));
      }

      int size = Config.animals.size();

      for(int index = 0; index < size; ++index) {
         AnimalDef def = (AnimalDef)Config.animals.elementAt(index);
         panels.addElement(new AnimalShopPanel(this, Strings.actionLabel, new BuyAnimalAction(this, def), def, index));
      }

      ShopScreen.getInstance().reset();
      ShopScreen.getInstance().showTabs(new String[]{Strings.shopTab, Strings.itemsTab, Strings.storageTab}, new Vector[]{panels, this.buildItemList(), this.buildStorageList()}, null);
   }

   private Vector buildItemList() {
      Vector panels = new Vector();

      for(int index = 0; index < Config.items.size(); ++index) {
         ObjectRef ref;
         if((ref = (ObjectRef)Config.items.elementAt(index)).forSale && (ref.cashPrice > 0 || ref.coinPrice > 0)) {
            panels.addElement(new ItemShopPanel(this, Strings.actionLabel, new BuyItemAction(this, ref), ref, index));
         }
      }

      return panels;
   }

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
         panels.addElement(new ExtraItemPanel(this, "", new ExtraItemAction(this, ref), ref, slot, item));
      }

      return panels;
   }

   public final void showStorage() {
      if(GameMidlet.player.itemId != farmId) {
         Game.showMessage(Strings.notOwnFarmMessage);
         return;
      }

      Vector slots = new Vector();

      for(int index = 0; index < sellItems.size(); ++index) {
         slots.addElement(new SeedSlotPanel(this, "", new SeedSlotAction(this), index));
      }

      for(int index = 0; index < inventory.size(); ++index) {
         slots.addElement(new InventorySlotPanel(this, "", new InventorySlotAction(this), index));
      }

      ShopScreen.getInstance().reset();
      ShopScreen.getInstance().showTabs(new String[]{Strings.storageTab, Strings.inventoryTab}, new Vector[]{this.buildStorageList(), slots}, null);
   }

   public final void onAction(int action) {
      switch(action) {
      case 0: {
         int index;
         if((index = this.cellIndexAt(cursorCell.x, cursorCell.y)) >= 0 && index < plots.size()) {
            TimedTileMarker plot;
            if((plot = (TimedTileMarker)plots.elementAt(index)).cropId == -1 && plot.tileCode != this.tileCodes[1]) {
               this.showPlotMenu(plot);
               break;
            }

            if(plot.cropId == -1 && plot.tileCode == this.tileCodes[1]) {
               this.showSellMenu();
               break;
            }
         }

         if(Effects.mapId != 25) {
            int cell = this.cellIndexAt(cursorCell.x, cursorCell.y);
            int size = plots.size();
            // The cell right after the last plot is the buy-land cell.
            if(cell - size == 0) {
               Game.showLoading();
               PacketSender.getInstance().sendBuyLand(farmId);
            }

            if(cell >= 0 && cell < size) {
               TimedTileMarker plot;
               if((plot = (TimedTileMarker)plots.elementAt(cell)).cropId == -1) {
                  this.showSellMenu();
                  break;
               }

               // Stage 5 is ripe. Other stages with a crop open the plot menu.
               if(plot.stage == 5) {
                  int harvestIndex = this.cellIndexAt(cursorCell.x, cursorCell.y);
                  TimedTileMarker target = (TimedTileMarker)plots.elementAt(harvestIndex);
                  if(GameMidlet.player.itemId != farmId) {
                     VisitState.visiting = true;
                     // A harvestMark of 20 or more means this plot was already taken during the
                     // visit. The mark is set before sending, so a second tap is refused.
                     if(target.harvestMark >= 20) {
                        Game.showMessage(Strings.alreadyTakenMessage);
                        return;
                     }

                     target.harvestMark = 20;
                     Game.showFloatingText(Strings.stealText, target.col * Effects.tileSize + 11, target.row * Effects.tileSize, -1, 1, -1);
                     // While batchDelay is positive, a visitor's harvest is queued and sent only
                     // when leave runs.
                     if(VisitState.batchDelay > 0) {
                        if(this.pendingActions == null) {
                           this.pendingActions = new Vector();
                        }

                        this.pendingActions.addElement(new PendingHarvest(this, harvestIndex));
                        return;
                     }
                  }

                  PacketSender.getInstance().sendHarvest(farmId, harvestIndex);
                  break;
               }

               this.showPlotMenu(plot);
            }
         }

         return;
      }
      case 1:
         // A visitor on a farm map gets no menu.
         if(VisitState.visiting && (Effects.mapId == 24 || Effects.mapId == 53)) {
            break;
         }

         Game.popup.showList(this.menuItems, 0);
         return;
      case 2:
         this.showItemMenu();
         return;
      case 3:
         this.showPlantMenu();
         return;
      case 51:
         PacketSender.getInstance().sendChoice(farmId, 1);
         this.lastActionTime = System.currentTimeMillis();
         PacketSender.getInstance().sendFarmRequest(farmId);
         return;
      case 52:
         PacketSender.getInstance().sendChoice(farmId, 2);
         this.lastActionTime = System.currentTimeMillis();
         PacketSender.getInstance().sendFarmRequest(farmId);
         return;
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

   protected final void showBuyDialog(AnimalDef def) {
      Game.showPriceDialog(def.prices[0], def.prices[1], new BuyWithCoinsAction(this, def), new BuyWithCashAction(this, def), null);
   }

   public static void confirmLeave() {
      if(Effects.mapId == 24 || Effects.mapId == 53) {
         PopupMenu popup = Game.popup;
         Game.popup.open = false;
         popup.active = false;
         Game.showMessage(Strings.leaveConfirmText, 54);
      }
   }

   public static boolean useInventoryItem(short itemId, int plotIndex) {
      Item item;
      if((item = Item.find(inventory, itemId)) == null) {
         return false;
      }

      PacketSender.getInstance().sendUseItem(farmId, plotIndex, itemId);
      return false;
   }

   public final void showFeedMenu(byte category, byte kind) {
      Vector panels = new Vector();

      for(int index = 0; index < inventory.size(); ++index) {
         Item item;
         ObjectRef ref;
         if(((ref = findItemDef((item = (Item)inventory.elementAt(index)).id)).category == category || ref.category == 101) && ref.type == 5) {
            panels.addElement(new FeedPanel(this, new StringBuffer(String.valueOf(ref.name)).append("(").append(item.count).append(")").toString(), new FeedSelectAction(this, category, item), ref));
         }
      }

      Game.popup.showGrid(panels, Game.menuArea, Effects.tileSize * Scale.factor, Effects.tileSize * Scale.factor);
   }

   private void collectFrom(Entry entry, Point origin) {
      if(VisitState.visiting && farmId != GameMidlet.player.itemId) {
         Game.showFloatingText(Strings.stealText, origin.x, origin.y - 25, -1, 1, -1);
         if(VisitState.batchDelay > 0) {
            // When visiting, collectAll has already created pendingActions, so it is not null
            // here.
            this.pendingActions.addElement(new PendingCollect(this, entry));
            return;
         }

         PacketSender.getInstance().sendCollect(farmId, entry.itemId);
         return;
      }

      PacketSender.getInstance().sendCollect(farmId, entry.itemId);
   }

   public final void collectAll(int category, int slotIndex, Vector slots) {
      // Out-of-range slot indexes are ignored.
      if(slotIndex >= 0 && slotIndex < slots.size()) {
         if(GameMidlet.player.itemId != farmId) {
            VisitState.visiting = true;
         }

         if(VisitState.visiting && this.pendingActions == null) {
            this.pendingActions = new Vector();
         }

         Point slot = (Point)slots.elementAt(slotIndex);

         for(int index = 0; index < placedObjects.size(); ++index) {
            Entry entry;
            AnimalDef def = Config.getAnimal((entry = (Entry)placedObjects.elementAt(index)).typeId);
            if(entry.produce > 0 && slot.id == entry.typeId) {
               // Produce is zeroed before the request, so a second collect does not send again for
               // the same object.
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

   public final void onItemSold(int price, int coins, short itemId) {
      GameMidlet.player.resources[1] = coins;
      Game.showMessage(new StringBuffer(String.valueOf(Strings.soldPrefix)).append(price).append(Strings.soldSuffix).toString());
      Item item;
      // Sold ids are looked up in storage first and only then among the extra items.
      if((item = Item.find(storage, itemId)) == null) {
         Item extra = Item.find(extraItems, itemId);
         extraItems.removeElement(extra);
      } else {
         storage.removeElement(item);
      }

      if(Game.currentScreen == ShopScreen.getInstance()) {
         ShopScreen.getInstance().close();
         // The shop reopens on its third tab (index 2), which is storage, or the storage screen
         // opens when not on map 25.
         if(Effects.mapId == 25) {
            this.showShop();
            ShopScreen.getInstance().selectTab(2);
         } else {
            this.showStorage();
         }
      }

      Game.closeMenu();
   }

   public static void removeObject(int objectId, int coins) {
      Entry entry;
      if((entry = findEntry(objectId)) != null) {
         // The gain is the new coin total minus the old one, so it must be computed before
         // resources[1] is overwritten below.
         int gained = coins - GameMidlet.player.resources[1];
         Effects.selected = null;
         AnimalDef def;
         Image image = IconCache.get((def = Config.getAnimal(entry.typeId)).stageIcons[entry.growthStage]).image;
         // One frame of the object's current-stage icon is cut out: frameIndex times frameHeight
         // gives its top.
         Game.showFloatingText(gained, entry.x, entry.y - 7, -1, Util.subImage(0, entry.frameIndex * entry.frameHeight, image.getWidth(), entry.frameHeight, image), -1);
         placedObjects.removeElement(entry);
         Effects.objects.removeElement(entry);
      }

      GameMidlet.player.resources[1] = coins;
   }

   public final void showNotice(byte kind, String text) {
      Game.showQuestion(text, new MessageCallback(this, kind));
   }

   public final void leave() {
      // Deferred visitor actions are sent before the list is dropped.
      if(this.pendingActions != null) {
         for(int index = 0; index < this.pendingActions.size(); ++index) {
            ((PendingAction)this.pendingActions.elementAt(index)).run();
         }
      }

      Barn.selection = -1;
      VisitState.selection = -1;
      this.pendingActions = null;
      this.contextTarget = null;
      plots.removeAllElements();
      SceneLoader.getInstance().load(25, 0);
   }

   public static void releaseAssets() {
      cutSprite = null;
      buyLandImage = null;
      viewSprite = null;
      tileImages = null;
      wgSprite = null;
   }

   public final void close() {
      // Clearing first means queued visitor actions are discarded instead of sent.
      this.pendingActions = null;
      this.leave();
   }

   public static Entry findEntry(int id) {
      for(int index = 0; index < placedObjects.size(); ++index) {
         Entry entry;
         if((entry = (Entry)placedObjects.elementAt(index)).itemId == id) {
            return entry;
         }
      }

      return null;
   }

   static void plantFromList(FarmScene scene, int seedIndex) {
      int index;
      if((index = scene.cellIndexAt(cursorCell.x, cursorCell.y)) < plots.size()) {
         Item seed = (Item)sellItems.elementAt(seedIndex);
         PacketSender.getInstance().sendPlant(farmId, index, seed.id);
      }
   }

   static void clearPlot(FarmScene scene, TimedTileMarker plot) {
      // A growing crop asks first. Its confirmation (53) starts the same clear action.
      if(plot.cropId != -1 && plot.stage < 6) {
         Game.showQuestion(Strings.clearConfirmText, 53);
         return;
      }

      scene.startAction((byte)0, -1);
      Game.closeMenu();
   }

   static void startPlacing(FarmScene scene, byte kind, int index) {
      scene.startAction((byte)4, index);
   }

   static void showPriceDialog(FarmScene scene, int id, int kind) {
      // Kind 3 skips the quantity check.
      if(kind != 3 && !ShopScreen.isReady()) {
         ShopScreen.showHint();
         return;
      }

      int quantity = ShopScreen.getQuantity();
      int coinPrice = 0;
      int cashPrice = 0;
      if(kind == 0) {
         CropDef crop;
         coinPrice = (crop = Config.getCrop(id)).prices[0];
         cashPrice = crop.prices[1];
      } else if(kind == 2) {
         coinPrice = Config.getDecoration(id).prices[0];
         cashPrice = Config.getDecoration(id).prices[1];
      } else {
         ObjectRef ref;
         if(kind == 4 && (ref = findItemDef(id)) != null) {
            coinPrice = ref.coinPrice;
            cashPrice = ref.cashPrice;
         }
      }

      // Totals are the unit price times the quantity. Kinds other than 0, 2 and 4, and kind 4 with
      // an unknown id, are priced at 0.
      Game.showPriceDialog(coinPrice * quantity, cashPrice * quantity, new PayCoinsAction(scene, id, quantity, coinPrice), new PayCashAction(scene, id, quantity, cashPrice), null);
   }

   static void confirmItem(FarmScene scene, short itemId) {
      Game.showQuestion(Strings.confirmItemText, new ConfirmItemAction(scene, itemId));
   }

   static Vector getSellItems() {
      return sellItems;
   }
}
