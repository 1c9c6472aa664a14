/*
 * Runs the city screen as one shared scene: it paints the tiled map, Rope lines, map labels and a
 * sliding banner, sets the soft keys from the focused world object on each frame, and applies
 * server callbacks to World's actors, icons and menus. Region entry goes through enterRegion,
 * which clears the selection and world lists, reuses or loads the map and then adds the units it
 * was sent, while loadCityData fills World's tile grid. Much of the state is static and shared
 * with other screens: selectedPlayer, pendingAction, pendingTab, effectList and mapData. Trade and
 * challenge results meet in resolveTrade, which pairs two idle actors and queues a banner that
 * update's timer later removes. Menus are built as Vectors of entries and handed to ItemGridMenu,
 * SelectionMenu or Game.list.
 */
package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 主城市场景：地图浏览、NPC/玩家交互、交易与物品菜单
public final class CityScene extends BaseScreen implements StringCallback {
    private static CityScene instance; // 自身实例
    /**
     * Written both by enterRegion and by loadCityData.
     */
    public static byte regionId; // 所在区域ID
    public static byte stateId; // 所在状态ID
    public static Image cityImage;
    public static SpriteSheet mapView;
    public MenuItem primaryButton; // 主操作按钮（返回）
    public MenuItem secondaryButton; // 次操作按钮
    /**
     * A chat button made through SelectionMenu with callback code 0x0F; it is rebuilt on every
     * initButtons call.
     */
    public MenuItem timerButton;
    /**
     * The Close entry that showRewardMenu always puts last in its list.
     */
    private MenuItem menuButton;
    private MenuItem cancelButton; // 取消按钮
    /**
     * -1 means no action is waiting. setPendingAction ignores new requests until goBack resets
     * this to -1.
     */
    public static byte pendingAction = -1; // 等待的动作
    /**
     * Cleared by enterRegion. Most handlers return early when it is null, but showOptions,
     * sendAction(int) and command 2 read its id directly, so they need it set first.
     */
    public static Actor selectedPlayer; // 当前选中的角色
    /**
     * -1 means none. selectTab stores the tab after opening screen 3, and updateTabAction later
     * maps it to a Navigator tab number.
     */
    public static byte pendingTab = -1; // 待切换的标签页
    /**
     * drawProgressBar needs this set; the image's width fixes how far the fill can reach.
     */
    public static Image barImage; // 进度条图像
    /**
     * Holds Rope objects: each one is updated every frame and drawn in map coordinates.
     * Re-entering the same region empties the list, and removeActor drops the rope of an actor
     * that leaves.
     */
    public static Vector effectList = new Vector(); // 特效列表
    public static int selectedIndex = -1;
    /**
     * ScrollText entries that showRewardMenu lists; their offsets go to the list as icon offsets.
     */
    public static Vector rewardList;
    public static Vector eventList; // 事件列表
    /**
     * Set by showItemOptions in mode 1 just before screen 0x0B is opened.
     */
    public static int pendingIndex = -1;
    static byte[] tierCodes = {10, 4, 3, 5};
    /**
     * The head element is the banner shown now; it is removed when messageTimer reaches zero.
     */
    private Vector messageQueue = new Vector(); // 待显示的提示消息
    /**
     * Counts frames down from messageDelay; 0 means no banner is timing.
     */
    private int messageTimer;
    /**
     * Frames each banner stays up. paintScene uses messageDelay minus messageTimer as the frames
     * elapsed.
     */
    private int messageDelay = 60;
    /**
     * enterMap and openMap both read this flag; openMap goes to screen 9 instead of the city map
     * while it is false.
     */
    public boolean active = true;
    public static byte mapMode;
    public static byte mapFlag;
    /**
     * Kept from the last loadCityData call.
     */
    public static short[] mapData;

    /**
     * Buttons are rebuilt on each entry so their labels follow the current touch layout and input
     * mode before the base class takes over.
     */
    public final void onEnter() {
        this.initButtons();
        super.onEnter();
    }

    /**
     * Makes the shared scene on the first call; every later call returns that same object.
     */
    public static CityScene getInstance() {
        if (instance == null) {
            instance = new CityScene();
        }
        return instance;
    }

    /**
     * Builds the soft-key buttons again; the constructor and onEnter both call it.
     */
    public final void initButtons() {
        this.primaryButton = new MenuItem(Strings.back, new BackAction(this));
        this.timerButton = SelectionMenu.getInstance().createCallbackButton(
                Strings.chatLabel, new OpenChatAction(this), 0x0F);
        // Touch layouts get an empty label; in key mode 0 the button reads Select, in other modes
        // Back.
        String label = !Game.touchLayout ? (Game.inputMode == 0 ? Strings.select : Strings.back) : "";
        this.secondaryButton = new MenuItem(label, new OpenMenuAction(this));
        // In the other input modes the secondary button is the left soft key; in mode 0, update
        // puts it on the right whenever that key is free.
        if (Game.inputMode > 0) {
            leftMenu = this.secondaryButton;
        }
        this.menuButton = new MenuItem(Strings.close, new ReturnAction(this));
        this.cancelButton = new MenuItem(Strings.cancel, 0x02);
    }

    public CityScene() {
        this.initButtons();
    }

    /**
     * Drops any waiting action or tab, then opens the world map here when screenId is 8, or asks
     * Navigator for screen 0x08 otherwise.
     */
    public final void goBack() {
        Game.showLoading(Strings.loadingText);
        pendingAction = -1;
        pendingTab = -1;
        if (GameMidlet.screenId == 8) {
            this.openMap();
            return;
        }
        Navigator.getInstance().open(0x08);
    }

    protected static void showHint() {
        // Shows the chat panel over whatever screen is current, not only this one.
        ChatPanel.getInstance().show(Game.currentScreen);
    }

    /**
     * Marks the hero confirmed and runs resolveTrade in mode 1 with code 100 and value -1: both
     * actors get command -2, needsPlacement is left alone because the value is -1, and both
     * overlayIds become -1.
     */
    protected final void onConfirm() {
        if (selectedPlayer == null) {
            return;
        }
        GameMidlet.player.confirmed = true;
        this.resolveTrade(1, GameMidlet.player.id, selectedPlayer.id, 100, -1);
    }

    protected static void onCancel() {
        if (selectedPlayer != null) {
            // Reply code 0 goes to the selected player; nothing is sent when no player is
            // selected.
            Network.getInstance().sendReply(0, selectedPlayer.id);
        }
    }

    /**
     * Loading is hidden first, even when the actor is not found. The itemId is looked up as an
     * actor id. Mode 0 asks for confirmation using that actor's name, mode 1 stores the id and
     * opens screen 0x0B, and any other mode does nothing more.
     */
    public final void showItemOptions(byte mode, int itemId) {
        Game.hideLoading();
        WalkingUnit unit;
        if ((unit = World.findActor(itemId)) == null) {
            return;
        }
        if (mode == 0) {
            Game.confirm(new StringBuffer(String.valueOf(Strings.itemPromptPrefix)).append(
                    unit.name).append(". ").append(Strings.itemPromptSuffix).toString(),
                    new AcceptOfferAction(this, itemId));
            return;
        }
        if (mode == 1) {
            pendingIndex = itemId;
            Navigator.getInstance().open(0x0B);
            Game.showLoading(Strings.loadingText);
        }
    }

    protected final void showOptions() {
        // Requires selectedPlayer to be set: it opens a chat with that player and shows the panel
        // over this scene.
        ChatPanel.getInstance().openChat(selectedPlayer.id, selectedPlayer.name);
        ChatPanel.getInstance().show(this);
    }

    /**
     * Loads the selected player's gift items, adds one Give entry per item and opens the grid with
     * a single tab. It then appends two price choices to whatever tab is active and calls
     * refreshGrid so the added entries show.
     */
    protected final void showDetails() {
        if (selectedPlayer == null) {
            return;
        }
        GiftShop.getInstance().loadItems(8, selectedPlayer);
        GiftShop.getInstance().collectItems(3, selectedPlayer);
        Vector entries = new Vector();
        for (int i = 0; i < GiftShop.getInstance().items.size(); i++) {
            int index = i;
            SpriteBase item = (SpriteBase) GiftShop.getInstance().items
                    .elementAt(i);
            entries.addElement(new DetailItem(this, Strings.give, new UseItemAction(
                    this, item), item, index));
        }
        ItemGridMenu.getInstance().onEnter();
        ItemGridMenu.getInstance().open(
                new String[]{Strings.giftsTitle}, new Vector[]{entries},
                null);
        // Fixed price labels; choice i gets label i and the shared codes array, whose entries are
        // 0 and 0x66.
        String[] prices = {"10.000", "2.000"};
        byte codes[] = new byte[2];
        codes[1] = 0x66;
        byte choiceCodes[] = codes;
        for (int i = 0; i < 2; i++) {
            int index = i;
            ChoiceItem choice = new ChoiceItem(this, Strings.select,
                    new PriceChoiceAction(this, index, choiceCodes), index, prices);
            ItemGridMenu.getInstance().itemLists[ItemGridMenu.tabIndex]
                    .addElement(choice);
        }
        ItemGridMenu.getInstance().refreshGrid();
    }

    /**
     * offsets runs parallel to the reward entries only. The Close entry comes after them, so with
     * three rewards there are four entries and three offsets. On map 0x19, or when there are no
     * rewards, offsets stays null and only Close is listed.
     */
    protected final void showRewardMenu() {
        Vector entries = new Vector();
        short offsets[] = null;
        if (World.mapId != 0x19 && rewardList != null
                && rewardList.size() > 0) {
            offsets = new short[rewardList.size()];
            for (int i = 0; i < rewardList.size(); i++) {
                int index = i;
                ScrollText reward = (ScrollText) rewardList
                        .elementAt(i);
                offsets[i] = (short) reward.offset;
                entries.addElement(new MenuItem(reward.text,
                        new RewardEntryAction(this, index)));
            }
        }
        entries.addElement(menuButton);
        Game.list.showIcons(entries, 0, offsets);
    }

    public static void applyState(byte action) {
        // The move state is set on the hero locally before the same code is sent to the server.
        GameMidlet.player.setMoveState(action);
        ServerPacketSender.getInstance().sendSelectMenu((int) action);
    }

    /**
     * State codes go to the server as index plus 100, which applyCityState reads as a state. For
     * example setCityState(3) sends 103, and a peer's applyCityState(id, 103) calls setState(3).
     */
    public static void setCityState(int cityIndex) {
        GameMidlet.player.setState(cityIndex);
        // savedState is a snapshot of the new state, and the blink timer starts again;
        // resolveTrade repeats this pair for both actors.
        GameMidlet.player.savedState = GameMidlet.player.state;
        GameMidlet.player.blinkTimer = 0;
        ServerPacketSender.getInstance().sendSelectMenu(cityIndex + 100);
    }

    /**
     * Ids not found in World are ignored.
     */
    public static void applyCityState(int id, byte state) {
        Actor actor;
        if ((actor = World.findActor(id)) != null) {
            // 100 及以上为状态码，其余为动作码
            if (state >= 100) {
                actor.setState(state - 100);
                actor.savedState = actor.state;
                actor.blinkTimer = 0;
                return;
            }
            actor.setMoveState(state);
        }
    }

    /**
     * Four buttons: button i carries index i and callback code 0x07 + i, so the codes run 0x07 to
     * 0x0A. Strings.effectNames needs at least four entries.
     */
    protected final void buildEffectButtons() {
        Vector buttons = new Vector();
        for (int i = 0; i < 4; i++) {
            buttons.addElement(SelectionMenu.getInstance().createCallbackButton(
                    Strings.effectNames[i], new ApplyEffectAction(this, i), 0x07 + i));
        }
        SelectionMenu.getInstance().setEntries(buttons);
    }

    /**
     * Nine expression buttons, each given the shared codes array and its own index into it.
     */
    protected final void buildRewardButtons() {
        byte codes[] = {0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0A, 0x0B, 0x0C};
        Vector buttons = new Vector();
        for (int i = 0; i < codes.length; i++) {
            int id = i;
            buttons.addElement(new ExpressionButton(this, "", new IconSelectAction(this, id, codes),
                    codes, id));
        }
        SelectionMenu.getInstance().setEntries(buttons);
    }

    /**
     * Runs once per frame: map renderer, soft keys from the focus, Rope updates, then the banner
     * timer.
     */
    public final void update() {
        Game.mapRenderer.update();
        CityScene scene = this;
        // Soft keys follow the focus only in key mode 0.
        if (Game.inputMode == 0 && World.focused != null) {
            // A cancel key is offered only for a selected player (an id below 2000000000), while
            // the focused object is not a floating icon (kind 5).
            if (selectedPlayer != null && World.focused.direction != 0x05
                    && selectedPlayer.id < 2000000000) {
                scene.rightMenu = scene.cancelButton;
            } else {
                scene.rightMenu = null;
            }
            // The focus button is shared, so setting its text here changes it wherever else it is
            // shown.
            scene.centerMenu = World.focusButton;
            if (World.focused.direction == 0) {
                // Names longer than 8 characters are cut: "Alexandria" becomes "Alexandr..".
                scene.centerMenu.text = ((Actor) World.focused).name;
                if (scene.centerMenu.text.length() > 8) {
                    scene.centerMenu.text = new StringBuffer(String.valueOf(scene.centerMenu.text
                            .substring(0, 8))).append("..").toString();
                }
            }
        }
        // When the focus is lost, the keys set above are cleared, but only if the center key is
        // still the focus button, so a key that another menu placed there is kept.
        if (World.focused == null && scene.centerMenu == World.focusButton) {
            scene.centerMenu = null;
            scene.rightMenu = null;
        }
        // In key mode 0 an empty right key falls back to the secondary button, including just
        // after the clearing above.
        if (rightMenu == null && Game.inputMode == 0) {
            rightMenu = secondaryButton;
        }
        if (effectList.size() > 0) {
            for (int i = 0; i < effectList.size(); i++) {
                Rope rope;
                (rope = (Rope) effectList.elementAt(i))
                        .update();
            }
        }
        // Trace: the first queued message sets the timer to 60; after 60 frames the head is
        // removed and, if more messages wait, the timer reloads to 60, so each message shows for
        // 60 frames. With the queue empty the timer stays 0 until queueMessage runs.
        CityScene owner = this;
        if (owner.messageTimer > 0) {
            owner.messageTimer--;
            if (owner.messageTimer == 0) {
                if (owner.messageQueue.size() > 0) {
                    owner.messageQueue.removeElementAt(0);
                }
                if (owner.messageQueue.size() > 0) {
                    owner.messageTimer = owner.messageDelay;
                }
            }
        }
    }

    /**
     * A tap inside the header strip, from 0 to screenWidth across and 0 to barHeight down, opens
     * the hero's own profile and is consumed.
     */
    public final void handleInput() {
        if (Game.pointerTapped
                && Game.pointerIn(0, 0, Game.screenWidth, Game.barHeight)) {
            Game.pointerTapped = false;
            Navigator.getInstance().openProfile(GameMidlet.player.id);
        }
        // A press on the header is for its tap (the profile), not a walk.
        if (Game.pointerPressed && Game.pointerIn(0, 0, Game.screenWidth, Game.barHeight)) {
            Game.pointerPressed = false;
        }
        // Runs after the header checks, so the base screen and the map renderer never see a
        // consumed header tap or press.
        super.handleInput();
        Game.mapRenderer.handleInput();
    }

    /**
     * Draws the scene, then the base screen on top, then the unread badge last so nothing covers
     * it.
     */
    public final void paint(Graphics g) {
        paintScene(g);
        super.paint(g);
        // The requests and private lines not read yet (the chat panel clears them): their number by
        // the soft key where the menu with Chat opens (the right one, the left in the other key modes).
        if (Game.unread > 0) {
            // The secondary button is the left key only in the nonzero input modes set up by
            // initButtons.
            boolean left = leftMenu == secondaryButton;
            MenuItem key = left ? leftMenu : rightMenu;
            // The badge sits 9 units past the key label: a label 30 wide gives x = 39, so the
            // badge is drawn 39 from the left edge, or at screenWidth - 39 on the right.
            int x = (key != null && key.text != null ? Game.font.stringWidth(key.text) : 0) + 9;
            // Vertically centered in the bar whose top is at screenHeight.
            Game.font.drawString(g, "(" + Game.unread + ")", left ? x : Game.screenWidth - x,
                    Game.screenHeight + (Game.barHeight - Game.font.getHeight()) / 2, left ? 0 : 1);
        }
    }

    /**
     * Layers from back to front: map background, Rope lines, map labels, map foreground, then the
     * banner.
     */
    public final void paintScene(Graphics g) {
        Game.resetClip(g);
        Game.mapRenderer.paintBackground(g);
        if (effectList.size() > 0) {
            // The lines are in map coordinates, seen through the camera like the map.
            g.translate(-Camera.getInstance().scrollX, -Camera.getInstance().scrollY);
            for (int i = 0; i < effectList.size(); i++) {
                Rope rope = (Rope) effectList
                        .elementAt(i);
                rope.render(g);
            }
            Game.resetClip(g);
        }
        // Labels appear on maps 0x0A and 0x13, or on any map screen when showLabels is on.
        if (World.mapId == 0x0A || World.mapId == 0x13 || (World.currentMapScreen != -1 && World.showLabels)) {
            for (int i = 0; i < Strings.mapLabels.length; i++) {
                // x is (0x83 + 72i + 96) times the scale factor, so at factor 1 the labels sit at
                // 227, 299, 371 and so on, all at y 60.
                Game.font.drawString(g, Strings.mapLabels[i], ((0x83 + (i * 72)) + 48 + 48) * Scale.factor, 60 * Scale.factor, 0x02);
            }
        }
        Game.mapRenderer.paintForeground(g);
        CityScene owner = this;
        Game.resetClip(g);
        if (owner.messageQueue.size() != 0) {
            String message = (String) owner.messageQueue.elementAt(0);
            // Frames since this message started, capped at 10.
            int steps = owner.messageDelay - owner.messageTimer;
            if (steps > 10) {
                steps = 10;
            }
            // 消息从右侧滑入
            int x = Game.screenWidth;
            // x is halved once per frame: with screenWidth 240 it goes 240, 120, 60 and so on, and
            // 240 >> 10 is 0. The message slides in from the right edge and settles at x 3.
            for (int i = 0; i < steps; i++) {
                x >>= 1;
            }
            Game.titleFont.drawString(g, message, x + 3, 2, 0);
        }
        Game.resetClip(g);
    }

    /**
     * Command 0x34 is the same code that enterRegion passes with its region-unavailable message.
     */
    public final void handleCommand(int command) {
        switch (command) {
            case 0:
                showRewardMenu();
                break;

            case 2:
                // selectedPlayer must be set before this command arrives.
                Navigator.getInstance().requestInfo(selectedPlayer.id);
                break;

            case 0x34:
                // Acts only while the world map is current and no city map is loaded, since
                // openMap sets mapId to -1.
                if (Game.currentScreen == WorldMapScreen.instance && World.mapId == -1) {
                    Game.showLoading(Strings.loadingText);
                    Navigator.getInstance().open(0x08);
                }
                break;

            default:
                break;
        }
    }

    /**
     * state -1 means the region cannot be entered; only a message is shown and nothing else
     * changes.
     */
    public final void enterRegion(byte region, byte state, short x,
            short y, Vector units) {
        if (state == -1) {
            Game.showMessage(Strings.regionUnavailable, 0x34);
            return;
        }
        // The camera, selection, focus and hero command are reset before any map work.
        Camera.getInstance().resetPosition(0, 0);
        regionId = region;
        stateId = state;
        selectedPlayer = null;
        World.focused = null;
        GameMidlet.player.command = 0;
        // The current map is reused when the region is unchanged, except on maps 0x0E to 0x10 with
        // no map screen set. Reuse empties the Rope, object and overlay lists and puts the hero
        // back; any other case loads a map.
        if (region == World.mapId
                && (World.currentMapScreen != -1 || (World.mapId != 0x0E
                && World.mapId != 0x0F && World.mapId != 0x10))) {
            effectList.removeAllElements();
            World.objects.removeAllElements();
            World.overlays.removeAllElements();
            World.addActor(GameMidlet.player);
            // openMap leaves viewState at 0; reuse moves it to 1 without overriding any other
            // value.
            if (Game.mapRenderer.viewState == 0) {
                Game.mapRenderer.viewState = 1;
            }
        } else {
            // The sent x and y are used only when the region changes; a reload of the same region
            // keeps the hero where it stands.
            GameMidlet.player.needsPlacement = false;
            if (region != World.mapId) {
                GameMidlet.player.posX = x;
                GameMidlet.player.posY = y;
            }
            // Map numbers are the region id plus one, so region 0 loads map 1.
            Game.mapRenderer.loadMap(region + 1);
        }
        Game.canvas.reset();
        // With no layout action pending, the scene is entered at once; otherwise pendingAction
        // becomes 2 and the transition screen is entered instead.
        if (Game.currentScreen != this) {
            if (ScreenLayout.pendingAction == 0) {
                CityScene.getInstance().onEnter();
            } else {
                ScreenLayout.pendingAction = 2;
                TransitionScreen.getInstance().onEnter();
            }
        }
        // Units with direction 0 are actors: their targets are set to their own position, their
        // mode is kept as baseMode and their icon is read. The hero's own entry is skipped because
        // the hero was already added. Direction 5 units are floating icons that remember their
        // start point. Other directions are ignored.
        for (int i = 0; i < units.size(); i++) {
            GameObject unit;
            if ((unit = (GameObject) units.elementAt(i))
                    .direction == 0) {
                Actor actor;
                (actor = (Actor) unit).targetX = actor.posX;
                actor.targetY = actor.posY;
                actor.baseMode = actor.mode;
                actor.sortEffects();
                if (actor.id != GameMidlet.player.id) {
                    loadIcon(actor);
                    World.addActor(actor);
                }
            } else if (unit.direction == 0x05) {
                FloatingIcon icon;
                (icon = (FloatingIcon) unit).startX = icon.posX;
                icon.startY = icon.posY;
                World.objects.addElement(icon);
            }
        }
        // With a drop effect running, the hero is sent toward its target; otherwise posY moves one
        // unit down and the current position is sent to the server.
        if (DropEffect.active) {
            moveHeroTo(DropEffect.target.x, DropEffect.target.y, GameMidlet.player.mode);
        } else {
            GameMidlet.player.posY++;
            refreshSelection();
        }
        // Sends the hero's current state again, as index plus 100.
        setCityState(GameMidlet.player.state); // 设置城市状态
        if (World.mapId == 10) {
            Camera.getInstance().snapToTarget();
        }
        if (Game.inputMode == 0) {
            leftMenu = primaryButton;
        }
        selectedPlayer = null;
        // On map 0x19 the loading screen is left up.
        if (World.mapId != 0x19) {
            Game.hideLoading();
        }
        Game.canvas.sizeChanged(0, 0);
    }

    /**
     * The tab is stored only after screen 3 is opened; updateTabAction reads it later.
     */
    public final void selectTab(int tab) {
        Game.showLoading(Strings.loadingText);
        refreshSelection();
        Navigator.getInstance().open(3);
        pendingTab = (byte) tab;
    }

    public static void closeCity() {
        Network.getInstance().sendRequest(10, -1);
    }

    /**
     * Mapping: tab 0 gives 3 in compact mode and 21 otherwise; tab 1 gives 7 or 22; tab 2 gives 1;
     * tab 3 gives 5. Any other value, including -1, opens tab 0. pendingTab is not reset here.
     */
    public static void updateTabAction() {
        int tab = 0;
        switch (pendingTab) {
            case 0:
                if (ScreenLayout.compactMode) {
                    tab = 3;
                } else {
                    tab = 21;
                }
                break;

            case 1:
                if (ScreenLayout.compactMode) {
                    tab = 7;
                } else {
                    tab = 22;
                }
                break;

            case 2:
                tab = 1;
                break;

            case 3:
                tab = 5;
                break;

            default:
                break;
        }
        Navigator.getInstance().openTab(tab);
    }

    /**
     * A second request is ignored while one is waiting; the first is kept until goBack clears it.
     */
    public final void setPendingAction(byte action) {
        if (pendingAction != -1) {
            return;
        }
        refreshSelection();
        Game.showLoading(Strings.loadingText);
        pendingAction = action;
        Navigator.getInstance().open(0x08);
    }

    // ======== 移动英雄位置 ========
    public static void moveHeroTo(int x, int y, int facing) {
        // Works only on screens 0x09 and 0x0B; on any other screen the targets stay unchanged and
        // nothing is sent.
        if (GameMidlet.screenId != 0x09 && GameMidlet.screenId != 0x0B) {
            return;
        }
        GameMidlet.player.targetX = x;
        GameMidlet.player.targetY = y;
        Network.getInstance().sendMove(x, y, facing);
    }

    /**
     * Sends a move to the spot the hero already stands on, with its current mode.
     */
    public final void refreshSelection() {
        moveHeroTo(GameMidlet.player.posX, GameMidlet.player.posY, GameMidlet.player.mode);
    }

    /**
     * Moves for the hero are ignored, as are ids not in World. An actor still waiting for
     * placement and idle jumps to the first point it receives. Command -3, which resolveTrade sets
     * for a challenge, goes back to idle. The point is then appended to the actor's action queue.
     */
    public static void queueEvent(int actorId, int x, int y, int step) {
        Actor actor = World.findActor(actorId);
        if (actorId == GameMidlet.player.id) {
            return;
        }
        if (actor != null) {
            if (actor.needsPlacement && actor.command == 0) {
                actor.needsPlacement = false;
                actor.setPosition(x, y);
            }
            if (actor.command == -3) {
                actor.command = 0;
            }
            actor.actions.addElement(new Point(x, y, step));
        }
    }

    /**
     * The incoming actor starts at the hero's position with needsPlacement set, so the first point
     * from queueEvent places it. Any older actor with the same id is removed first, so World keeps
     * one entry per id.
     */
    public final void replaceActor(Actor actor) {
        actor.posX = GameMidlet.player.posX;
        actor.posY = GameMidlet.player.posY;
        loadIcon(actor);
        actor.sortEffects();
        actor.needsPlacement = true;
        Actor existing;
        if ((existing = World.findActor(actor.id)) != null) {
            World.objects.removeElement(existing);
        }
        World.addActor(actor);
    }

    /**
     * The emblem comes from the shiftY of the effect part 0x32; with no such part the old emblem
     * stays.
     */
    private static void loadIcon(Actor actor) {
        SpriteFrame entry;
        if ((entry = (SpriteFrame) Icons.getPart(actor.effects, 0x32)) != null) {
            actor.emblem = entry.shiftY;
        }
    }

    /**
     * The actor is only marked dying and stays in World; its Rope, if there is one, is removed
     * from the effect list at once.
     */
    public static void removeActor(int actorId) {
        Actor actor;
        if ((actor = World.findActor(actorId)) != null) {
            actor.dying = true;
            Rope rope;
            if ((rope = FishingScreen.findRope(actorId)) != null) {
                effectList.removeElement(rope);
            }
        }
    }

    /**
     * The same value also goes to handleCommand, so a key code of 0, 2 or 0x34 also runs that
     * command.
     */
    public final void onKeyPressed(int key) {
        KeyDispatcher.getInstance().dispatch(key, this);
        handleCommand(key);
    }

    /** The raw keys (also those of the rope game over the city): '#' opens the chat entry. */
    public final void handleKey(int keyCode) {
        KeyDispatcher.getInstance().dispatch(keyCode, this);
    }

    /**
     * Blank input is dropped. Text with "dmw" anywhere goes as a command to the selected player,
     * or nowhere when none is selected. Text that starts with "ptw" gets the selected player's
     * bubble lines added. Everything else, including "ptw" with no selection or no bubble, is sent
     * as public chat.
     */
    public final void accept(String text) {
        if (text.trim().equals("")) {
            return;
        }
        if (text.indexOf("dmw") != -1) {
            if (selectedPlayer != null) {
                Navigator.getInstance().sendCommand(selectedPlayer.id, text);
            }
            return;
        }
        if (text.indexOf("ptw") == 0 && selectedPlayer != null) {
            // 附上对方气泡中的各行内容
            if (selectedPlayer.speechBubble != null && selectedPlayer.speechBubble.lines != null) {
                // Trace: "ptw hi" with bubble lines "a" and "b" becomes "ptw hi (", then "ptw hi (
                // a b", and is sent as "ptw hi ( a b).".
                String command = new StringBuffer(String.valueOf(text)).append(" (").toString();
                for (int i = 0; i < selectedPlayer.speechBubble.lines.length; i++) {
                    command = new StringBuffer(String.valueOf(command)).append(" ").append(selectedPlayer.speechBubble.lines[i]).toString();
                }
                command = new StringBuffer(String.valueOf(command)).append(").").toString();
                Navigator.getInstance().sendCommand(selectedPlayer.id, command);
                return;
            }
        }
        Network.getInstance().sendChat(text);
    }

    // ======== 插入聊天条目 ========
    public static void addChatLine(int id, String text) {
        if (World.mapId != 24 && World.mapId != 53) {
            WalkingUnit unit;
            if ((unit = World.findActor(id)) == null) {
                return;
            }
            if (unit.speechBubble == null) {
                // A new bubble is made on the first line and reused afterwards; its style byte is
                // 1 for ids of 2000000000 and above, 0 otherwise.
                unit.speechBubble = new Tooltip(100, text,
                        (byte) ((id >= 2000000000) ? 1 : 0));
            } else {
                unit.speechBubble.setup(100, text);
            }
            // 编号不小于 2000000000 的对象不记入聊天记录
            if (id < 2000000000) {
                ChatPanel.getInstance().chatLog.addLine(
                        new StringBuffer(String.valueOf(unit.name)).append(": ").append(text).toString());
            }
        }
    }

    /**
     * Sends action 0x65 only when a player is selected and that player's command is 0.
     */
    protected static void clearSelection() {
        if (selectedPlayer == null) {
            return;
        }
        if (selectedPlayer.command != 0x00) {
            return;
        }
        Network.getInstance().sendAction(selectedPlayer.id, 0x65);
    }

    /**
     * The price dialog shows the template's two prices, with one action for each price.
     */
    public final void useItem(int itemId) {
        if (selectedPlayer == null) {
            return;
        }
        SpriteBase icon;
        Game.showPriceDialog((icon = (SpriteBase) Icons.getTemplate((short) itemId)).prices[0], icon.prices[1],
                new GiveForCoinsAction(this, icon), new GiveForCashAction(this, icon), null);
    }

    protected static void sendAction(int action) {
        // Requires selectedPlayer to be set.
        Network.getInstance().sendAction(selectedPlayer.id, action);
    }

    /**
     * Code -1 carries an error text and stops here; any other code goes through resolveTrade in
     * mode 1 with the value.
     */
    public final void onDialogResult(int fromId, int toId, int code, String message,
            int value) {
        if (code == -1) {
            Game.showMessage(message);
            return;
        }
        resolveTrade(1, fromId, toId, code, value);
    }

    /**
     * Code -1 only shows the message. When the hero started the trade, slot 1 sets the hero's
     * coins and slot 2 sets slots[2] to the new value; then resolveTrade runs in mode 0 with the
     * item code.
     */
    public final void onTradeResult(int fromId, int toId, int code, String message,
            int value, int slot) {
        if (code == -1) {
            Game.showMessage(message);
            return;
        }
        if (fromId == GameMidlet.player.id) {
            if (slot == 1) {
                GameMidlet.player.setCoins(value);
            } else if (slot == 2) {
                GameMidlet.player.slots[2] = value;
            }
        }
        resolveTrade(0, fromId, toId, code, 0);
    }

    /**
     * Acts only when both actors exist and both have command 0, so a result for a busy pair
     * changes nothing. The pair is linked with targetId pointing at the initiator and
     * secondTargetId at the receiver, on both sides.
     */
    private void resolveTrade(int mode, int fromId, int toId, int code, int value) {
        Actor from = World.findActor(fromId);
        Actor to = World.findActor(toId);
        if (from != null && to != null) {
            if (from.command == 0 && to.command == 0) {
                from.secondTargetId = to.id;
                from.targetId = from.id;
                to.targetId = from.id;
                to.secondTargetId = to.id;
                // As the initiator, the hero walks to stand 15 units beside the other actor on the
                // side it comes from: hero at x 100 with the other at 200 gives a stand point of
                // 185.
                if (fromId == GameMidlet.player.id) {
                    GameMidlet.player.targetY = to.posY;
                    int standX;
                    if (GameMidlet.player.posX < to.posX) {
                        standX = to.posX - 15;
                    } else {
                        standX = to.posX + 15;
                    }
                    GameMidlet.player.targetX = standX;
                    moveHeroTo(standX, to.posY, GameMidlet.player.mode);
                }
                // As the receiver, the hero stays in place and only its mode changes: MODE_DEFAULT
                // when the initiator's mode is 0, else 0.
                if (toId == GameMidlet.player.id) {
                    moveHeroTo(GameMidlet.player.posX, GameMidlet.player.posY, from.mode == 0 ? (int) WalkingUnit.MODE_DEFAULT : 0);
                }
                // Mode 1 codes: 0 is a challenge (both -3 plus a banner); 100 sets both to -2,
                // flags placement when a value is given and copies the value into overlayId; 101
                // sets both to 12 with the overlay; 102 does the same and also queues a banner.
                // Other codes only clear to.targetId.
                if (mode == 1) {
                    to.targetId = -1;
                    switch (code) {
                        case 0:
                            from.command = -3;
                            to.command = -3;
                            queueMessage(new StringBuffer(String.valueOf(from.name)).append(" ").append(Strings.challenged).append(to.name).toString());
                            break;
                        case 100:
                            if (to.command != -2) {
                                to.command = -2;
                            }
                            if (from.command != -2) {
                                from.command = -2;
                            }
                            if (value != -1) {
                                from.needsPlacement = true;
                                to.needsPlacement = true;
                            }
                            to.overlayId = from.overlayId = (short) value;
                            break;
                        case 101:
                            from.command = 12;
                            to.command = 12;
                            to.overlayId = from.overlayId = (short) value;
                            break;
                        case 102:
                            from.command = 12;
                            to.command = 12;
                            to.overlayId = from.overlayId = (short) value;
                            queueMessage(new StringBuffer(String.valueOf(from.name)).append(" ").append(Strings.give).append(" ").append(to.name).toString());
                            break;
                        default:
                            break;
                    }
                } else {
                    // Mode 0 is an item offer: the initiator gets command 9, the receiver 8 and
                    // remembers the offered item code, whose template must exist for the banner
                    // name.
                    from.command = 9;
                    to.command = 8;
                    to.targetId = -1;
                    to.offeredItemId = code;
                    SpriteBase template = Icons.getTemplate((short) code);
                    queueMessage(new StringBuffer(String.valueOf(from.name)).append(" ").append(Strings.offered).append(" ").append(template.name).append(" ").append(Strings.offeredTo).append(" ").append(to.name).toString());
                }
                // Both actors' new states are kept as savedState and their blink timers restart,
                // as setCityState does for the hero.
                to.savedState = to.state;
                to.blinkTimer = 0;
                from.savedState = from.state;
                from.blinkTimer = 0;
            }
        }
    }

    /**
     * Uses the actor's offeredItemId. If the actor already wears an item with the same animState,
     * that item's id is replaced; otherwise a new effect is added and the list sorted.
     */
    public static void attachEffect(Actor actor) {
        SpriteBase template;
        ItemInfo equipped;
        if ((equipped = Icons.findEquipped((template = (SpriteBase) Icons.getTemplate((short) actor.offeredItemId)).animState,
                actor.effects)) == null) {
            actor.addEffect(new ItemInfo((short) actor.offeredItemId));
            actor.sortEffects();
            return;
        }
        equipped.itemId = (short) actor.offeredItemId;
    }

    public static void openCity(Actor actor) {
        if (actor == null) {
            return;
        }
        // A remove request for the actor's id is sent first, then the sending message is shown.
        Network.getInstance().sendRemove(actor.id);
        Game.showMessage(new StringBuffer(String.valueOf(Strings.sending)).append(" ")
                .append(actor.name)
                .append("  ").append(Strings.ok).toString());
    }

    /**
     * Builds a request tab with accept and decline buttons and marks it dirty. The unread count
     * that paint shows by the soft key rises only when the chat panel is not on screen.
     */
    public final void openChatPanel(Actor actor, String text) {
        ChatTab panel;
        (panel = new ChatTab(Strings.requestTitle, -2,
                new MenuItem(Strings.ok,
                        new AcceptFriendAction(this, actor)),
                new MenuItem(Strings.leave,
                        new DeclineRequestAction(this, actor)),
                false)).addLine(text);
        ChatPanel chatPanel = ChatPanel.getInstance();
        panel.dirty = true;
        chatPanel.addPanel(panel);
        if (Game.currentScreen != ChatPanel.getInstance()) {
            Game.unread++;
        }
    }

    /**
     * refresh clears the friend list cache before the message is shown.
     */
    public static void handleFriendResult(boolean refresh, String message) {
        if (refresh) {
            FriendListScreen.getInstance();
            FriendListScreen.clearCache();
        }
        Game.showMessage(message);
    }

    protected static void confirmSelection() {
        // Does nothing without a selected player.
        if (selectedPlayer != null) {
            Game.showStatus(Strings.sending);
            Network.getInstance().sendLeave(selectedPlayer.id);
        }
    }

    public static void removeEffect(int actorId, int effectId) {
        // The hero's own effects are never removed here.
        if (actorId == GameMidlet.player.id) {
            return;
        }
        Actor actor;
        ItemInfo effect;
        if ((actor = World.findActor(actorId)) != null && (effect = Icons.findItem(actor.effects, effectId)) != null) {
            actor.effects.removeElement(effect);
        }
    }

    public final void enterStage(int[] gates) {
        StageScreen.getInstance().setGates(gates);
        StageScreen.getInstance().enter(this);
    }

    /**
     * The party list is stored globally before openPanel builds its tab from it; applyItem sets it
     * to null again for the hero.
     */
    public final void setPartyList(Vector partyList) {
        GameMidlet.partyItems = partyList;
        this.openPanel();
    }

    public static void applyItem(int actorId, short itemId) {
        Actor actor;
        if ((actor = World.findActor(actorId)) == null) {
            return;
        }
        SpriteBase template;
        // Templates with animState -1 are not worn effects. Applying the pet item the actor
        // already has removes its pet, and any other such item goes through setCoins. Worn items
        // toggle: present means removed, absent means equipped.
        if ((template = Icons.getTemplate(itemId)).animState == -1) {
            if (actor.petItemId == itemId) {
                Pet pet;
                if ((pet = World.findEnemy(actor.id)) != null) {
                    World.objects.removeElement(pet);
                    actor.petItemId = -1;
                }
            } else {
                actor.setCoins(itemId);
                ServerPacketSender.getInstance().sendId(actor.id);
            }
        } else {
            ItemInfo effect;
            if ((effect = Icons.findItem(actor.effects, itemId)) != null) {
                actor.effects.removeElement(effect);
            } else {
                actor.replaceEffect(new ItemInfo(itemId));
                actor.sortEffects(); //排序
            }
        }
        // Only for the hero: the item grid closes if it is showing, the party list is dropped and
        // loading is hidden.
        if (actorId == GameMidlet.player.id) {
            if (Game.currentScreen == ItemGridMenu.getInstance()) {
                ItemGridMenu.getInstance().closeMenu();
            }
            GameMidlet.partyItems = null;
            Game.hideLoading();
        }
    }

    /**
     * A More entry that carries the full list, its tab and mode.
     */
    public final MenuItem buildListButton(Vector items, int tab, int mode) {
        return new MenuItem(Strings.more, new FilteredItemAction(this, items, tab, mode));
    }

    /**
     * Nothing opens while SelectionMenu is current. Tab 0 lists the hero's shown effects and tab 1
     * the party items, so partyItems must be set. Each tab then gets a More entry, and onEnter
     * runs only if the grid is not already showing.
     */
    protected final void openPanel() {
        Actor hero = GameMidlet.player;
        if (Game.currentScreen == SelectionMenu.instance) {
            return;
        }
        ItemGridMenu.getInstance().detailMode = true;
        ItemGridMenu.getInstance().open(new String[]{Strings.equipment, Strings.party}, new Vector[]{buildEffectItems(hero, 0),
            buildEntries(GameMidlet.partyItems, hero.id, 1)}, null);
        ItemGridMenu.getInstance().setItem(buildListButton(hero.effects, 0, 0), 0);
        ItemGridMenu.getInstance().setItem(buildListButton(GameMidlet.partyItems, 1, 0), 1);
        if (Game.currentScreen != ItemGridMenu.getInstance()) {
            ItemGridMenu.getInstance().onEnter();
        }
    }

    /**
     * Builds a separate Actor with the source's name, coins, id and pet fields, adding only
     * effects whose template exists and is not of type 30, 40 or 50.
     */
    private Vector buildEffectItems(Actor source, int mode) {
        Actor copy;
        (copy = new Actor()).name = source.name;
        copy.setCoins(source.getCoins());
        copy.id = source.id;
        copy.petItemId = source.petItemId;
        copy.petStatus = source.petStatus;
        for (int i = 0; i < source.effects.size(); i++) {
            ItemInfo effect;
            SpriteBase template;
            // 类型 30、40、50 的效果不列出
            if ((template = Icons.getTemplate((effect = (ItemInfo) source.effects.elementAt(i)).itemId)) != null
                    && template.animState != 0x1E && template.animState != 0x28 && template.animState != 0x32) {
                copy.addEffect(effect);
            }
        }
        // A player who wears nothing listed still gets a list (the Actor starts without one).
        if (copy.effects == null) {
            copy.effects = new Vector();
        }
        // The pet is listed as one more item with level 100 minus petStatus: a petStatus of 30
        // shows level 70.
        if (copy.petItemId != -1) {
            ItemInfo pet;
            (pet = new ItemInfo(copy.petItemId)).level = (byte) (100 - copy.petStatus);
            copy.effects.addElement(pet);
        }
        new Vector();
        return this.buildEntries(copy.effects, copy.id, 0);
    }

    /**
     * Entries get a Remove label only for the hero's own items, and then only when the item is not
     * consumable or mode is nonzero; all other entries have a null label. Every template looked up
     * here must exist.
     */
    public final Vector buildEntries(Vector items, int ownerId, int mode) {
        Vector entries = new Vector();
        for (int i = 0; i < items.size(); i++) {
            int index = i;
            ItemInfo info;
            SpriteBase template = Icons.getTemplate((info = (ItemInfo) items.elementAt(index)).itemId);
            String label = null;
            if (ownerId == GameMidlet.player.id && (!Icons.isConsumable((int) template.animState) || mode != 0)) {
                label = Strings.remove;
            }
            entries.addElement(new EntryItem(this, label, new EntryAction(this, info, ownerId, mode, index), info, index, mode));
        }
        return entries;
    }

    /**
     * Another actor's effects are built into a third tab; for the hero that list stays empty and
     * is not passed.
     */
    public final void openCityInfo(Actor actor, PlayerStats status) {
        Vector effectItems = new Vector();
        if (actor.id != GameMidlet.player.id) {
            effectItems = this.buildEffectItems(actor, 0);
        }
        Vector infoItems = new Vector();
        String title = "";
        // "In party" wins over the hero's own title; other actors outside a party get an empty
        // title.
        if (actor.partyId != -1) {
            title = Strings.inParty;
        } else if (actor.id == GameMidlet.player.id) {
            title = Strings.self;
        }
        String money = new StringBuffer(String.valueOf(Strings.moneyLabel)).append(Game.formatNumber(actor.getCoins())).toString();
        // A slots[2] of -1 leaves the gem amount out of the money line.
        if (actor.slots[2] != -1) {
            money = new StringBuffer(String.valueOf(money)).append(" - ").append(Game.formatNumber(actor.slots[2])).append(Strings.gemsUnit).toString();
        }
        ScrollText moneyText = new ScrollText(money, Game.font.stringWidth(money));
        Pet pet = World.findEnemy(actor.id);
        infoItems.addElement(new ActorMenuItem(title, new ConfirmTargetAction(actor), actor, pet,
                moneyText));
        infoItems.addElement(new StatsEntry(this, null,
                new StatsAction(this), status));
        // The info items are built even when SelectionMenu is current, but no grid is opened then.
        if (Game.currentScreen == SelectionMenu.instance) {
            return;
        }
        ItemGridMenu.getInstance().detailMode = true;
        if (GameMidlet.player.id == actor.id) {
            // Only infoItems is filled for the hero; both tab vectors stay null.
            ItemGridMenu.getInstance().open(new String[]{Strings.equipment, Strings.stats}, new Vector[2], infoItems);
        } else {
            // Tabs 0 and 1 stay null; tab 2 holds the other actor's effects.
            Vector[] tabs = new Vector[3];
            tabs[2] = effectItems;
            ItemGridMenu.getInstance().open(new String[]{Strings.equipment, Strings.stats, Strings.equipment},
                    tabs, infoItems);
        }
        if (Game.currentScreen != ItemGridMenu.getInstance()) {
            ItemGridMenu.getInstance().onEnter();
        }
    }

    // 绘制带标签和百分比的进度条
    public static void drawProgressBar(Graphics g, String label, int x, int y,
            int percentage) {
        // Anchor 17 is TOP | HCENTER in MIDP Graphics, so the bar image is centered on x, drawn 2
        // units below y.
        g.drawImage(barImage, x, y + 0x02, 17);
        // The fill runs from 0 to the image width minus 4 units, clamped both ways: a 100-wide
        // image at factor 1 gives 96, so 50% fills 48, 150% stops at 96 and a negative value fills
        // 0.
        int maxWidth = barImage.getWidth() - (0x04 * Scale.factor);
        int width;
        if ((width = percentage * maxWidth / 100) > maxWidth) {
            width = maxWidth;
        }
        if (width < 0) {
            width = 0;
        }
        Game.font.drawString(g, label, x - (0x20 * Scale.factor), y + (0x04 * Scale.factor) - Scale.fontHeight / 0x02, 0x01);
        int left;
        // The fill starts 27 units left of x and is drawn as a body, a one-unit stripe at the
        // fifth row and a one-wide end mark just past the fill.
        ScrollList.fillBox(left = x - 0x1B * Scale.factor, y + (0x04 * Scale.factor) - 1, width, 4 * Scale.factor, 47084, g);
        ScrollList.fillBox(left, y + (0x05 * Scale.factor) - 1, width, 1 * Scale.factor, 8575990, g);
        ScrollList.fillBox(left + width, y + (0x04 * Scale.factor) - 1, 1, 4 * Scale.factor, 13379, g);
        // The raw percentage is printed, not the clamped width, to the right of the bar.
        Game.font.drawString(g, new StringBuffer(String.valueOf(percentage)).toString(),
                x + (0x1D * Scale.factor) + Game.font.stringWidth("100"), y + (0x04 * Scale.factor) - Scale.fontHeight / 0x02, 0x01);
    }

    public static String describeCity() {
        // Shows the hero's resources[1] formatted, between the balance label and the currency
        // text.
        return new StringBuffer(String.valueOf(Strings.balanceLabel)).append(
                Game.formatNumber(GameMidlet.player.resources[1])).append(Strings.currency).toString();
    }

    /**
     * Equal values show nothing. From 12 to 15 the text is "+3"; from 15 to 12 it is "-3", the
     * minus sign coming from the number. It floats 40 units above the hero.
     */
    private static void showStatDelta(int oldValue, int newValue) {
        if (oldValue != newValue) {
            Game.showFloatingText(new StringBuffer(String.valueOf(newValue - oldValue > 0 ? "+" : ""))
                    .append(newValue - oldValue).toString(), GameMidlet.player.posX,
                    GameMidlet.player.posY - 0x28, -1, 0, -1);
        }
    }

    /**
     * For the hero, a delta is shown for each of the six stats before the new stats replace the
     * stored ones; loading is not hidden on this path. For anyone else, the actor is looked up on
     * the board when LobbyHandler has a screen, else in World, and its info panel opens.
     */
    public final void applyStats(int actorId, PlayerStats stats) {
        if (actorId == GameMidlet.player.id) {
            showStatDelta(GameMidlet.stats.strength, stats.strength);
            showStatDelta(GameMidlet.stats.speed, stats.speed);
            showStatDelta(GameMidlet.stats.luck, stats.luck);
            showStatDelta(GameMidlet.stats.charm, stats.charm);
            showStatDelta(GameMidlet.stats.wisdom, stats.wisdom);
            showStatDelta(GameMidlet.stats.skill, stats.skill);
            GameMidlet.stats = stats;
            return;
        }
        Game.hideLoading();
        Actor actor;
        if ((actor = LobbyHandler.currentScreen != null ? BoardScreen.findPlayer(actorId) : World.findActor(actorId)) == null) {
            return;
        }
        this.openCityInfo(actor, stats);
    }

    /**
     * Lists every status item whose category equals typeCode, each with a Buy entry; onEnter runs
     * before open here, the reverse of openPanel.
     */
    public final void showTypeMenu(String label, int typeCode) {
        Vector matches = new Vector();
        Item item;
        for (int i = 0; i < Icons.statusItems.size(); i++) {
            if ((item = (Item) Icons.statusItems.elementAt(i)).category == typeCode) {
                matches.addElement(item);
            }
        }
        Vector buttons = new Vector();
        for (int i = 0; i < matches.size(); i++) {
            int index = i;
            item = (Item) matches.elementAt(index);
            buttons.addElement(new ItemEntry(this, Strings.buy,
                            new ItemSelectAction(this, item), item, index));
        }
        ItemGridMenu.getInstance().onEnter();
        ItemGridMenu.getInstance().open(new String[]{label}, new Vector[]{buttons}, null);
    }

    protected final void onItemSelected(Item item) {
        Game.confirm(Strings.useConfirm, new UseStatusItemAction(this, item));
    }

    /**
     * Loading is hidden even for unknown ids. Category 5 items also send the hero's id, and a
     * known item sets the hero's coins to the value.
     */
    public static void useStatusItem(short itemId, int value) {
        Game.hideLoading();
        Item item;
        if ((item = Item.find(Icons.statusItems, itemId)) != null) {
            if (item.category == 0x05) {
                ServerPacketSender.getInstance().sendId(
                        GameMidlet.player.id);
            }
            GameMidlet.player.setCoins(value);
        }
    }

    /**
     * Returns at once while the item grid is already showing, leaving any loading screen up.
     */
    public final void showItemList(byte scope, int shopId, String title,
            short[] allowedItems, int value, String[] rankLabels,
            String[] effectLabels) {
        if (Game.currentScreen == ItemGridMenu.getInstance()) {
            return;
        }
        Vector allItems = new Vector();
        Vector buttons = new Vector();
        // Scope 0 lists the allowed items, or, if none are given, every template with a price
        // whose shopId is the shop asked for. Any other scope requires allowedItems to be non-null.
        if (scope == 0) {
            if (allowedItems != null && allowedItems.length != 0) {
                for (int i = 0; i < allowedItems.length; i++) {
                    allItems.addElement(Icons.getTemplate(allowedItems[i]));
                }
            } else {
                for (int i = 0; i < Icons.templates.length; i++) {
                    SpriteBase template;
                    if ((template = Icons.templates[i]) != null && (template.prices[0] > 0 || template.prices[1] > 0)
                            && shopId == template.shopId) {
                        allItems.addElement(template);
                    }
                }
            }
            for (int idx = 0; idx < allItems.size(); idx++) {
                SpriteBase item = (SpriteBase) allItems.elementAt(idx);
                // Shop 0x63 shows Exchange instead of Buy.
                String btnLabel = (shopId == 0x63) ? Strings.exchange : Strings.buy;
                buttons.addElement(new ItemMenuEntry(this, btnLabel, new BuyItemAction(this, item, allowedItems, idx, shopId, value, rankLabels), item, allowedItems, idx, value));
            }
        } else {
            // Any scope other than 0 builds icon entries straight from allowedItems.
            for (int idx = 0; idx < allowedItems.length; idx++) {
                buttons.addElement(new IconMenuEntry(this, "", new ShowDialogAction(this, effectLabels, idx, value, shopId), allowedItems, idx, rankLabels));
            }
        }
        // With no entries no menu opens, but loading is still hidden.
        if (buttons.size() > 0) {
            ItemGridMenu.getInstance().onEnter();
            ItemGridMenu.getInstance().open(new String[]{title}, new Vector[]{buttons}, null);
        }
        Game.hideLoading();
    }

    /**
     * petStatus feeds the pet level, 100 minus petStatus, that buildEffectItems lists.
     */
    public static void setSlotValue(int actorId, byte value) {
        if (actorId == GameMidlet.player.id) {
            GameMidlet.player.petStatus = value;
            return;
        }
        Actor actor;
        if ((actor = World.findActor(actorId)) != null) {
            actor.petStatus = value;
        }
    }

    /**
     * Each option's action carries both numbers plus that option's index.
     */
    public final void showOptionMenu(int first, int second, String title,
            String[] options) {
        Vector entries = new Vector();
        for (int i = 0; i < options.length; i++) {
            entries.addElement(new MenuItem(options[i], new OptionAction(this, first, second, i)));
        }
        Game.showOptions(title, entries);
    }

    public static void setBonus(int actorId, short bonus) {
        Actor actor;
        if ((actor = World.findActor(actorId)) != null) {
            actor.bonus = bonus;
        }
    }

    /**
     * The timer starts only when idle, so a message added while another is showing waits its turn
     * in the queue.
     */
    private void queueMessage(String message) {
        this.messageQueue.addElement(message);
        if (this.messageTimer == 0) {
            this.messageTimer = this.messageDelay;
        }
    }

    /**
     * An empty list leaves SelectionMenu's current entries as they were.
     */
    public final void showImageMenu(Vector items) {
        if (items.size() == 0) {
            return;
        }
        Vector entries = new Vector();
        for (int i = 0; i < items.size(); i++) {
            ScrollText scrollText = (ScrollText) items.elementAt(i);
            entries.addElement(new ImageMenuItem(this, scrollText.text, new ImageMenuAction(this, scrollText), scrollText));
        }
        SelectionMenu.getInstance().setEntries(entries);
    }

    /**
     * The icon is placed with its server id and position, then World's objects are sorted again by
     * depth.
     */
    public static void spawnIcon(byte kind, int id, short iconId, int value, short x,
                                 short y) {
        FloatingIcon icon;
        (icon = new FloatingIcon(kind, iconId, value)).place(id, x, y);
        World.objects.addElement(icon);
        World.sortByDepth(World.objects);
    }

    /**
     * Targets the first floating icon whose serverId matches; with no match nothing happens.
     */
    public static void setIconTarget(int id, int target) {
        FloatingIcon found = null;
        for (int i = 0; i < World.objects.size(); i++) {
            GameObject object;
            if ((object = (GameObject) World.objects.elementAt(i)).direction == 5
                    && ((FloatingIcon) object).serverId == id) {
                found = (FloatingIcon) object;
                break;
            }
        }
        if (found != null) {
            found.setTarget(target);
        }
    }

    /**
     * The list is made on first use, and the same listener can be added more than once.
     */
    public static void registerListener(SceneListener listener) {
        if (World.listeners == null) {
            World.listeners = new Vector();
        }
        World.listeners.addElement(listener);
    }

    /**
     * Replaces the actor's queue and starts its turn count from zero; unknown ids are ignored.
     */
    public static void setActorQueue(int actorId, Vector queue) {
        Actor actor;
        if ((actor = World.findActor(actorId)) != null) {
            actor.queue = queue;
            actor.turnCounter = 0;
        }
    }

    public final void enterMap() {
        if (!active) {
            return;
        }
        this.active = true;
        byte[] mapCodes = {0, 13, 20, 9, 11, 12, 17};
        // WorldMapScreen's selected index must lie within 0 to 6, the range of mapCodes.
        Network.getInstance().sendRequest(mapCodes[WorldMapScreen.getInstance().selected], -1);
        Game.showLoading(Strings.loadingText);
    }

    /**
     * The hero's emblem is checked first; a nonzero emblem goes on to load and open the world map.
     */
    public final void openMap() {
        // A hero with emblem 0 is sent to item selection instead of the map, unless ServerMenu is
        // enabled, in which case nothing happens.
        if (GameMidlet.player.emblem == 0) {
            if (ServerMenu.enabled) {
                return;
            }
            ItemSelectScreen.getInstance().onEnter();
            Game.hideLoading();
            return;
        }
        // The map view state is reset unless the chat panel or settings menu is the current
        // screen.
        if (Game.currentScreen != ChatPanel.instance && Game.currentScreen != SettingsMenu.instance) {
            Game.mapRenderer.viewState = 0;
        }
        if (!this.active) {
            Navigator.getInstance().open(9);
            Navigator.getInstance().setPage((byte) 0);
            return;
        }
        // Tiles are 16 units at scale 1, scaled by Scale.factor.
        int tileSize = 16 * Scale.factor;
        World.currentMapScreen = -1;
        // The pack is open only while the tile sheet loads.
        ResourcePack.open(Strings.cityPack);
        SpriteSheet tiles = SpriteSheet.load("ct", tileSize, tileSize);
        ResourcePack.release();
        Vector cities = new Vector();
        // 884 cells are 26 rows of 34 columns.
        byte[] grid = new byte[884];
        int cityCount = 0;
        InputStream stream = MathUtil.openStream(Strings.resourcePath() + "/" + "citiMap");
        try {
            // 城市地图为 26 行 34 列，值为 '1' 的格子是城市入口
            for (int row = 0; row < 26; row++) {
                for (int col = 0; col < 34; col++) {
                    grid[row * 34 + col] = (byte) stream.read();
                    // Each '1' cell becomes a city at that column and
                    // row. Cities are numbered in row-major order, so iconId runs 819, 820, and so
                    // on. Strings.cityNames must have at least as many entries as there are '1'
                    // cells.
                    if (grid[row * 34 + col] == 49) {
                        City city;
                        (city = new City()).column = (byte) col;
                        city.row = (byte) row;
                        city.iconId = (short) (819 + cityCount);
                        city.name = Strings.cityNames[cityCount];
                        cities.addElement(city);
                        ++cityCount;
                    }
                }
            }
            stream.close();
        } catch (IOException e) {
            // On a read error the loop stops; cells not read stay 0, and the cities found so far
            // are still used.
            e.printStackTrace();
        }
        // mapId -1 marks the world map as shown, which handleCommand 0x34 checks.
        World.mapId = -1;
        WorldMapScreen.advancedMode = true;
        // The grid is passed with 34 columns and the same cell size as the tiles, with a Select
        // button that runs the travel action.
        WorldMapScreen.getInstance().loadMap(tiles, grid, cities, (byte) 34, 16 * Scale.factor, new MenuItem(Strings.select, new TravelAction(this)));
        WorldMapScreen.getInstance().pendingAction = new WorldMapKeysAction(this);
        WorldMapScreen.getInstance().selected = 3;
        WorldMapScreen.getInstance().onEnter();
        Game.hideLoading();
    }

    /**
     * Three input fields in mode 2 with the first focused. The form is shown and also set as
     * Game.overlay, and its button checks the fields through ConfirmAction.
     */
    protected final void buildLayout() {
        InputField[] fields = new InputField[3];
        for (int i = 0; i < 3; i++) {
            fields[i] = new InputField();
            fields[i].setInputMode(2);
        }
        fields[0].setFocused(true);
        MenuItem confirmButton = new MenuItem(Strings.changeLabel, new ConfirmAction(this, fields));
        InputForm.getInstance().show(fields, Strings.formTitle, Strings.formHint, confirmButton);
        InputForm form;
        Game.overlay = form = InputForm.getInstance();
    }

    public static boolean validateNames(InputField[] fields) {
        int error = -1;
        // The first problem found is reported: the first empty field (0 to 2), else 3 when fields 1
        // and 2 differ, else 4 when fields 0 and 1 match. Strings.formErrors needs five entries.
        for (int i = 0; i < 3; i++) {
            // Examples: "a", "b", "b" passes; "a", "b", "c" gives 3; "a", "a", "a" gives 4; "",
            // "x", "y" gives 0.
            if (error == -1 && fields[i].getText().equals("")) {
                error = i;
            }
        }
        if (error == -1 && !fields[1].getText().equals(fields[2].getText())) {
            error = 3;
        }
        if (error == -1 && fields[0].getText().equals(fields[1].getText())) {
            error = 4;
        }
        if (error != -1) {
            Game.showMessage(Strings.formErrors[error]);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Each tile byte becomes a short from 0 to 255, and rows is the byte count divided by columns:
     * 884 bytes with 34 columns give 26 rows.
     */
    public static void loadCityData(byte[] tileData, byte region, byte screen, byte columns, Image tileImage,
            short[] data,
            Vector regionLinks, Vector regionMarkers) {
        mapData = data;
        Game.mapRenderer.viewState = 0;
        regionId = region;
        World.regionLinks = regionLinks;
        World.regionMarkers = regionMarkers;
        InputStream stream = new ByteArrayInputStream(tileData);
        World.tiles = new short[tileData.length];
        World.columns = columns;
        World.rows = (short) (tileData.length / columns);
        World.tileImage = tileImage;
        // The background color comes from the top-left pixel of a 2 by 2 read of the tile image.
        if (tileImage != null) {
            int[] pixels = new int[4];
            tileImage.getRGB(pixels, 0, 2, 0, 0, 2, 2);
            World.backgroundColor = pixels[0];
        }
        try {
            for (int i = 0; i < World.tiles.length; i++) {
                World.tiles[i] = (short) stream.read();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the screen differs from the current map screen, Navigator opens it and the renderer
        // is not reloaded here.
        if (screen != World.currentMapScreen) {
            Navigator.getInstance().open(screen);
            return;
        }
        Game.mapRenderer.reload();
    }

    public final void openMenu() {
        // Asks for confirmation before the logout action runs.
        Game.confirm(Strings.resetConfirm, new LogoutAction());
    }

    public static void resetState() {
        // The old hero's effects are emptied before the connection is closed and the hero is
        // replaced by a fresh Actor.
        if (GameMidlet.player.effects != null) {
            GameMidlet.player.effects.removeAllElements();
        }
        NetClient.getInstance().disconnect();
        ServerConnector.getInstance().stop();
        ServerConnector.getInstance().release();
        // Layout flags, the friend list, world objects, map id, stats, chat log and the protocol's
        // pending data all go back to their start values.
        ScreenLayout.compactMode = false;
        ScreenLayout.pendingAction = 0;
        FriendListScreen.friends = null;
        World.objects.removeAllElements();
        World.mapId = -1;
        GameMidlet.player = new Actor();
        GameMidlet.stats = new PlayerStats();
        ChatPanel.getInstance().chatLog.lines.removeAllElements();
        ProtocolHandler.getInstance().pending = null;
    }


    /** The world map's "list" entry: the friend list. */
    public final void openList() {
        FriendListScreen.getInstance().open(false);
    }

    /** The world map's "leave": logs out through the hub and goes back to the first screen. */
    public final void leaveBoard() {
        new ExitToMenuAction(ServerMenu.getInstance()).perform();
    }


    /** Room to enter once the home data is in, -1 none. */
    public static int pendingRoom = -1;
    /** Drawn over the farm cell the player faces. */
    public static Image cursorImage;


    static {
        // The events come with the server's message -13; until then the menus list none.
        eventList = new Vector();
    }


    /**
     * Actor's byte codes: the hand-over steps 9 and 8 go to the selected player; a pose the player
     * takes on a tile (2 sit, 4 climb) is shown to the others in the region.
     */
    protected static void sendAction(byte action) {
        // The (int) cast picks the other overload; without it this call would resolve to this byte
        // method again and recurse. Codes 8 and 9 are sent only when a player is selected.
        if (action == 8 || action == 9) {
            if (selectedPlayer != null) {
                sendAction((int) action);
            }
            return;
        }
        // Every other code goes out as a menu selection, as applyState sends it.
        ServerPacketSender.getInstance().sendSelectMenu(action);
    }


    /** The soft keys follow the focus (used by the room editor, which runs its own frame). */
    public final void refreshCursor() {
        // The focus is recomputed before the keys read it; with no focus both keys are cleared.
        World.updateFocus();
        centerMenu = World.focused != null ? World.focusButton : null;
        rightMenu = World.focused != null ? secondaryButton : null;
    }


    /** Plays the tune of that number, when the player has it. */
    public static void playSound(byte tune) {
        // Hands the tune number straight to the shared music player.
        MusicPlayer.instance.play(tune);
    }
}
