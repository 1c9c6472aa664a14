/*
 * Runs a multiplayer table screen: it seats up to playerCount players, handles the ready and start
 * handshakes, the command and pop-up menus, the chat bubbles and popups, and the board camera.
 * start adopts the seated player Vector and must run before the per-frame methods, which index
 * players by slot. startRound then rebuilds positions and homePositions around the map centre and
 * walks the local player in from its home point. update advances movement, the ready cooldown and
 * the popup each frame. The paint methods draw the scrolled map when neither paused nor inMenu is
 * set, and the cached background otherwise.
 */
package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base board screen shared by the game's play screens.  Handles the seats,
 * the ready state, the in-game menus, the floating popups and the board
 * camera.
 */
public abstract class BoardScreen extends BaseScreen implements StringCallback {

	// the board screen that was entered last
	public static BoardScreen instance;
	/**
	 * The paused and inMenu flags together decide the layout and drawing mode: either one set
	 * means screen-space spawns and the cached background, neither set means the scrolled map.
	 */
	public static boolean paused;
	public static boolean inMenu;
	public static boolean locked;
	public static Vector players;
	public int cardSpacing;
	public int mapHeight;
	public static byte room;
	public static byte table;
	// id of the player shown with the owner icon
	public static int ownerId;
	
	private static int stake;
	/**
	 * Index in players of the local player's seat, found in start; toggleReady and recomputeSeats
	 * read it.
	 */
	public static byte localSlot;
	/**
	 * Time in milliseconds after which the selected player's countdown ends; 0 means no countdown
	 * is running.
	 */
	public static long deadline;
	/**
	 * Last clock reading, refreshed by updateMenuState only while a deadline is set; paintNames
	 * measures the remaining time from it.
	 */
	public static long now;
	public static int turnSeconds;
	
	/**
	 * Frames left before a ready can be cancelled; toggleReady sets it to 100 and update counts it
	 * down by one per frame.
	 */
	public static int cooldown;
	/**
	 * Maps each seat slot to an index into spawns (0 top, 1 left, 2 bottom, 3 right);
	 * recomputeSeats rebuilds it.
	 */
	public static int[] seatOrder = new int[4];
	public int slotGap = 10;
	public static int cellWidth;
	public static int cellHeight;
	
	/**
	 * Id of the player whose turn timer and move command are shown; -1 means none.
	 */
	public int selectedId = -1;
	public static MenuItem menuDefault;
	private static MenuItem menuStart;
	public static MenuItem menuBack;
	
	static MenuItem menuMove;
	
	private static MenuItem menuReady;
	public static MenuItem menuEmpty;
	private static Image[] icons;
	/**
	 * Screen-space seat points used when paused or inMenu; the order is top, left, bottom, right
	 * to match seatOrder values.
	 */
	public static Point[] spawns;
	public static Vector events = new Vector();
	
	public static Image starIcon;
	public static int playerCount = 4;
	
	
	/**
	 * Map-space seat points per slot (positions) and the points 24 pixels further out where a
	 * walk-in starts (homePositions), both filled by addSeats.
	 */
	public static Vector positions = new Vector();
	public static Vector homePositions = new Vector();
	private static Tooltip popup;
	/**
	 * Whether the pop-up list was active at the start of this frame, captured in update before
	 * input is handled.
	 */
	private static boolean listShown;
	
	public BoardScreen() {
		// Runs before the menu items exist, so layoutSlots must not touch them.
		layoutSlots();
		// The ids 0 to 6 given here are the cases of handleCommand; the item with id 1 is built
		// but not kept in a field.
		menuDefault = new MenuItem(Strings.menu, 0);
		new MenuItem(Strings.restart, 1);
		menuStart = new MenuItem(Strings.start, 2);
		menuBack = new MenuItem(Strings.waitLabel, 3);
		menuMove = new MenuItem(Strings.ownerLabel, 4);
		menuReady = new MenuItem(Strings.ready, 5);
		menuEmpty = new MenuItem(Strings.pleaseWait, 6);
	}
	
	
	public void onEnter()
	{
		// Game state is cleared before the base screen's enter logic, and the screen then
		// registers itself as the current board and the background source.
		Game.clearState();
		super.onEnter();
		instance = this;
		BaseScreen.backgroundSource = this;
	}
	

	public void layoutSlots() {
		// Cell size depends on the screen: narrow screens get 26x32 and wider ones 54x72. A scale
		// factor of 2 overrides both with 144x194.
		if(Game.screenWidth < 200)
		{
			cellWidth = 26;
			cellHeight = 32;
		}
		else
		{
			cellWidth = 54;
			cellHeight = 72;
		}
		
		if(Scale.factor == 2)
		{
			cellWidth = 144;
			cellHeight = 194;
		}

		// Spawns are in screen coordinates and depend on screen size and scale factor, so they are
		// rebuilt whenever the layout is recomputed.
		spawns = new Point[] {
			// top
			
			new Point(Game.centerX, 20 + 23*Scale.factor, 2),
			// left
			new Point((13*Scale.factor), Game.centerY-20,  0),
			// bottom
			
			new Point(Game.centerX, Game.screenHeight-28, 2),
			// right
			new Point(Game.screenWidth-(13*Scale.factor), Game.centerY-20,  1)
			};
		
		centerBoard();

		// A board that is already paused or in a menu has its players on screen spawns, and those
		// must be moved to the new spawn points.
		if(paused || inMenu)
		{
			layoutPlayers();
		}

		// The old cached background has the old size, so it is dropped; it is rebuilt only when a
		// board screen is current and a background source is set.
		BaseScreen.cachedBackground = null;
		if(instance != null && BaseScreen.backgroundSource != null)
		{
			BaseScreen.rebuildBackground();
		}
	}

	/**
	 * Clears pending events, sends every player back toward its seat, recentres the camera and
	 * activates the message box.
	 */
	private void refreshBoard() {
		events.removeAllElements();
		placePlayers();
		centerBoard();
		MessageBox.getInstance().activate();
	}

	public final void showMessage(String text) {
		// Both soft commands are removed first so the message is not shown alongside stale
		// commands.
		this.leftMenu = null;
		this.rightMenu = null;
		Game.showMessage(text, 50);
	}
	
	protected void toggleReady() {
		// Looks the local player up by id. Its seat state is checked before localSlot is used to
		// read the current ready flag.
		Actor player = this.findPlayer(GameMidlet.player.id);
		// Seat state 1, set by placeAtHome, blocks toggling ready.
		if(player.seatState == 1)
			return;
		
		// flag is the requested new state. The local ready field is not changed here; setReady
		// changes it. A request to become ready starts the 100-frame cooldown during which
		// cancelling is not offered.
		boolean flag = !((Actor)players.elementAt(localSlot)).ready;
		if(flag)
			cooldown = 100;
		this.resetMenu();
		Game.closeMenu();
		NetworkSender.getInstance().sendFlag(flag);
		
	}
	
	/**
	 * Static, and it acts on the current instance: the right command becomes the "please wait"
	 * item and the centre command is removed.
	 */
	public static void resetMenu() {

		BoardScreen.instance.rightMenu = BoardScreen.menuEmpty;
		BoardScreen.instance.centerMenu = null;
	}
	
	protected void confirmMove() {
	}


	/**
	 * The start request is sent only when at least one other occupied seat is ready and none is
	 * unready; the local player and empty seats (id -1) are not counted. Example: local, one ready
	 * and one unready player gives readyCount 1 and pendingCount 1, so the not-ready message is
	 * shown.
	 */
	private static void tryStartGame() {
		if(paused)
			return;
		
		int readyCount = 0;
		int pendingCount = 0;
		for(int slot = 0; slot < playerCount; slot++)
		{
			Actor player = (Actor)players.elementAt(slot);
			if(player.id != GameMidlet.player.id)
			{
				if(player.id != -1)
				{
					if(player.ready)
						readyCount++;
					else
						pendingCount++;
				}
			}
		}
		if(readyCount != 0 && pendingCount <= 0)
		{
			// On a card game screen the commands are reset in place; any other board closes the
			// open menu instead.
			if(instance instanceof CardGameScreen)
			{
				instance.rightMenu = menuEmpty;
				instance.centerMenu = null;
			}
			else
				Game.closeMenu();
			
			BaseScreen.rebuildBackground();
			NetworkSender sender = NetworkSender.getInstance();
			try {
				sender.openWithHeader((byte)20);
			} catch(IOException e) {}
			sender.send();
		}
		else
		{
			Game.showMessage(Strings.playersNotReady);
		}
	}

	


	// Actions of the in-game submenu entries.
	
	public final void handleMenuAction(int actionId) {
		// Ids 1 to 5 come from the list built by handleCommand case 0, and ids 10 to 12 come from
		// the submenu that case 1 builds here.
		switch(actionId)
		{
		case 1:
			Vector moves = new Vector();
			MenuItem quitItem = new MenuItem(Strings.betOption, 10);
			MenuItem disconnectItem = new MenuItem(Strings.tableSettingsTitle, 11);
			MenuItem pauseItem = new MenuItem(Strings.passwordOption, 12);
			moves.addElement(quitItem);
			// The second submenu entry is added only when World.mapId is 61.
			if(World.mapId == 61)
				moves.addElement(disconnectItem);
			moves.addElement(pauseItem);
			Game.list.showList(moves, 0);
			break;
		case 2:
			showKickMenu();
			break;
		case 3:
			showTargetMenu();
			break;
		case 4:
			ChatPanel.getInstance().show(instance);
			break;
		case 5:
			Action quitAction = new LeaveTableAction(this);
			// Leaving asks for confirmation only while paused and neither inMenu nor locked is
			// set; in every other state the leave action runs at once.
			if(paused && !inMenu && !locked)
			{
				Game.confirm(Strings.confirmLeave, quitAction);
				break;
			}
			quitAction.perform();
			return;
		case 10:
			// The numbers 100 and 101 are the command ids that handleCommand receives when the
			// input box is confirmed.
			Game.inputBox.show(Strings.betPrompt, 100, 1);
			break;
		case 11:
			showSettingsMenu();
			break;
		case 12:
			Game.inputBox.show(Strings.passwordOption, 101, 3);
			break;
		}
	}
	/**
	 * Clears the countdown clock and all three mode flags, which returns the board to its unpaused
	 * state.
	 */
	protected void resetFlags() {
		now = 0L;
		deadline = 0L;
		paused = false;
		inMenu = false;
		locked = false;
	}
	
	public static void centerBoard() {
		// Centres the camera on the map by scrolling half the overflow and setting the target to
		// the same value, so no smoothing follows. Example: 10 rows of 16-pixel tiles at scale 1
		// on a 120-pixel screen gives (160 - 120) / 2 = 20. A map smaller than the screen gives a
		// negative scroll.
		Camera.getInstance().scrollY = Camera.getInstance().targetY = (World.rows * World.tileSize * Scale.factor - Game.screenHeight)/2;
		Camera.getInstance().scrollX = Camera.getInstance().targetX = (World.columns * World.tileSize * Scale.factor - Game.screenWidth)/2;
		
	}


	public final void startRound(int index) {
		// These are emptied before the new map loads. placePlayers and placeAtHome read them by
		// slot afterwards, so the load has to refill them.
		positions.removeAllElements();
		homePositions.removeAllElements();
		// Map numbers start one above the round index.
		Game.mapRenderer.loadMap(index + 1);
		addSeats();
		centerBoard();
		placePlayers();
		// The local player starts at its home point with seat state 1; update clears that state
		// once the walk reaches the seat, and only then can ready be toggled.
		placeAtHome(GameMidlet.player.id);
		
		
	}

	
	/**
	 * The room maps carry no seat marks: the seats lie around the middle of the map (top, left,
	 * bottom, right), and each player first stands 24 pixels further out (its home point) and
	 * walks in.
	 */
	private static void addSeats() {
		// The players are drawn at their seats (paintPlayers), not as objects of the room's map.
		World.removeActor(GameMidlet.player);
		// Seat points are in unscaled map pixels: 48 to the side horizontally and 64 vertically
		// from the centre. Example: slot 1 at the left gives the seat (centerX - 48, centerY) and
		// the home point (centerX - 72, centerY).
		int centerX = World.columns * World.tileSize / 2;
		int centerY = World.rows * World.tileSize / 2;
		// Outward direction of each seat: top, left, bottom, right.
		int[] outX = { 0, -1, 0, 1 };
		int[] outY = { -1, 0, 1, 0 };
		for(int slot = 0; slot < playerCount; slot++)
		{
			// With two players the second sits opposite the first.
			int side = playerCount == 2 ? slot * 2 : slot;
			int seatX = centerX + outX[side] * 48;
			int seatY = centerY + outY[side] * 64;
			positions.addElement(new Point(seatX, seatY));
			homePositions.addElement(new Point(seatX + outX[side] * 24, seatY + outY[side] * 24));
			// Whoever is at the table already sits; the local player walks in (placeAtHome).
			Actor player = (Actor)players.elementAt(slot);
			player.posX = seatX;
			player.posY = seatY;
		}
	}

	public final void replacePlayer(int slot, Actor player) {
		// The seat map is rebuilt after the swap because the number of occupied seats and the
		// other player's slot may have changed.
		players.setElementAt(player, slot);
		recomputeSeats();
		
		// On the map the new player walks in from its home point; when paused or inMenu every
		// player is moved to its screen spawn instead.
		if(!paused && !inMenu)
		{
			placePlayers();
			placeAtHome(player.id);
		}
		else
			layoutPlayers();
	}
	
	private static void placeAtHome(int id) {
		Actor player = findPlayer(id);
		
		if(player != null)
		{
			int seatIndex = indexOfPlayer(id);
			// The seat index comes from players, so homePositions must hold one point for each
			// slot; addSeats fills it.
			Point point = (Point)homePositions.elementAt(seatIndex);
			player.posX = point.x;
			player.posY = point.y;
			player.seatState = 1;
		}
	}

	public void refreshLayout() {
		placePlayers();
		centerBoard();
		BaseScreen.rebuildBackground();
	}
	
	/**
	 * Sends every slot toward its seat through setTarget, so the players walk there rather than
	 * jump, and lifts the owner and ready players whose seat state is 0.
	 */
	private static void placePlayers() {
		for(int slot = 0; slot < playerCount; slot++)
		{
			Actor player = (Actor)players.elementAt(slot);			
			Point point = (Point)positions.elementAt(slot);
			player.setTarget(point.x, point.y);
			if(player.id == ownerId || player.ready)
			{
				if(player.seatState == 0)
				{
					player.heightOffset = -8;
					player.forceMoveState((byte)2);
				}
			}
			// Slot parity picks the mode: with viewMode other than 2 the even slots get mode 0;
			// with viewMode 2 the odd slots do. The rest get MODE_DEFAULT.
			if(ItemGridScreen.viewMode != 2 && slot % 2 == 0 || ItemGridScreen.viewMode == 2 && slot % 2 == 1)
			{
				player.mode = 0;
				player.baseMode = 0;
			}
			else
			{
				player.baseMode = player.mode = WalkingUnit.MODE_DEFAULT;
			}
		}
		
	}

	public void handleInput()
	{
		super.handleInput();
	}
	
	
	
	/**
	 * Per-frame update: cooldown, camera, players and the popup.
	 */
	
	public void update()
	{
		// Read before the list takes this frame's input, so a pick made now is still seen as one.
		listShown = Game.list.active;
		// Counts down the cooldown set by toggleReady.
		if(cooldown > 0)
			cooldown--;
		
		// While not paused the left command is restored to the menu item every frame, and the
		// camera keeps easing toward its target.
		if(!paused)
		{
			this.leftMenu = menuDefault;
			Camera.getInstance().smoothMove();
		}
		
		for(int i = 0; i < playerCount; i++)
		{
			Actor player = (Actor)players.elementAt(i);
			// Empty seats (id -1) are neither moved nor restyled.
			if(player.id != -1)
			{
				player.updateMovement();
				// The walk in from the home point ends at the seat: from then on ready can be toggled.
				if(player.seatState == 1 && MathUtil.distance(player.posX, player.posY, player.targetX, player.targetY) <= player.moveStep)
					player.seatState = 0;
				
				if(!paused && !inMenu && this.rightMenu != menuBack)
				{
					// Only the owner or ready players in seat state 0 or 2 are lifted. Nothing is
					// changed while menuBack is the right command.
					if((player.id == ownerId || player.ready) && (player.seatState == 0 || player.seatState == 2))
					{
						player.forceMoveState((byte)2);
						player.heightOffset = -8;
					}
					else
					{
						player.heightOffset = 0;
						if(player.seatState == 2)
							player.forceMoveState((byte)0);
					}
				}
			}
		}
		// tick returning true ends the popup, and the field is cleared so it is neither painted
		// nor reused.
		if(popup != null && popup.tick())
		{
			popup = null;
		}
	}
	
	
	
	public final void updateMenuState() {
		// When not paused the commands come from updateCountdownMenu instead.
		if(!paused)
		{
			updateCountdownMenu();
			return;
		}
		// While paused the move command is offered only to the player whose turn is selected.
		if(this.selectedId == GameMidlet.player.id)
		{
			this.rightMenu = menuMove;
		}
		else
		{
			this.rightMenu = null;
		}
		this.centerMenu = null;
		this.leftMenu = menuDefault;
		
		if(BoardScreen.deadline != 0L)
		{
			// now is refreshed only while a deadline is set. Once it passes the deadline, the
			// deadline resets to 0, which stops the countdown display.
			if((BoardScreen.now = System.currentTimeMillis()) > BoardScreen.deadline)
			{
				BoardScreen.deadline = 0L;
			}
		}
		
	}

	public final void updateCountdownMenu() {
		// The owner gets the start command unless the right command is already the "please wait"
		// item.
		if(ownerId == GameMidlet.player.id)
		{
			if(this.rightMenu != menuEmpty)
			{
				this.rightMenu = menuStart;
				menuStart.text = Strings.start;
			}
			boolean allReady = true;
			for(int i = 0; i < playerCount; i++)
			{
				Actor player = (Actor)players.elementAt(i);
				// Unlike tryStartGame, an empty seat also keeps the start label from blinking
				// here.
				if(player.id == -1)
				{
					allReady = false;
				}
				else if(player.id != GameMidlet.player.id && !player.ready)
				{
					allReady = false;
				}
			}
			if(allReady)
			{
				// Blanking the label on frames 8 and 9 out of every 10 makes the command blink
				// while it can be used.
				if((Game.frameCount % 10) > 7)
				{
					menuStart.text = "";
				}
			}
			return;
		}
		// For players other than the owner, the ready command is rebuilt each frame unless inMenu
		// is set.
		if(!inMenu)
		{
			this.rightMenu = menuReady;
			menuReady.text = Strings.ready;
			for(int i = 0; i < playerCount; i++)
			{
				Actor player = (Actor)players.elementAt(i);
				if(player.id == GameMidlet.player.id)
				{
					if(player.ready)
					{
						menuReady.text = Strings.cancelReady;
						// Cancelling a ready is offered only after the cooldown from toggleReady
						// reaches 0.
						if(BoardScreen.cooldown == 0)
						{
							this.rightMenu = menuReady;
						}
						else
						{
							this.rightMenu = null;
						}
					}
					else
					{
						// An unready local player's ready label blinks in the same 8-of-10
						// pattern.
						if((Game.frameCount % 10) > 7)
							menuReady.text = "";
					}
				}
			}
			return;
		}
		
	}

	/**
	 * Keys go to the key handler first, then to the base screen.
	 */

	public final void onKeyPressed(int keyCode) {
		// The dispatcher sees each key before the board does.
		KeyDispatcher.getInstance().dispatch(keyCode, this);
		// Picks in the table's pop-up list arrive here too: their ids go to handleMenuAction.
		if(listShown)
		{
			handleMenuAction(keyCode);
			return;
		}
		handleCommand(keyCode);
	}
	public void paintScene(Graphics g)
	{
		// The popup is painted before the base screen and the world, so they are drawn over it.
		if(popup != null) {
			popup.paint(g);
		}
		super.paint(g);
		World.paint(g);
	}
	


	
	// paint every player who is currently on the board at the right offset
	
	public void paintPlayers(Graphics g) {
		int scale = Scale.factor;
		// When paused or inMenu, players stand on screen-space spawns, so no scale is applied;
		// otherwise map positions are multiplied by the scale factor.
		if(paused || inMenu)
		{
			scale = 1;
		}
		for(int slot = 0; slot < playerCount; slot++)
		{
			Actor player = (Actor)players.elementAt(slot);
			if(player.id != -1)
			{

				player.drawOverlays(g, player.posX * scale, player.posY * scale);
				// The badge sits 50 pixels above the player, with a further 10 per extra scale
				// step, and 10 times the scale factor more while unpaused with no focus. Example:
				// scale 2, posY 100, unpaused and unfocused gives 100 - 10 - 20 = 70.
				paintBadge(g, player.posX * scale, scale * (player.posY-50) - 10*(scale-1) - (!paused && World.focusIndex == -1 ? (10*Scale.factor) : 0), 3, player);
				player.paintAt(g, player.posX * scale, player.posY * scale, false);
			}
		}	
	}
	
	public static void paintPlayerOverlays(Graphics g) {
		// Walks the whole Vector rather than playerCount slots, and paints only the bubbles of
		// occupied seats.
		for(int i = 0; i < players.size(); i++)
		{
			Actor player = (Actor)players.elementAt(i);
			if(player.id != -1 && player.speechBubble != null)
			{
				player.speechBubble.paint(g);
			}
		}
	}
	public void paint(Graphics g) {
		
		Game.resetClip(g);
		
		
		g.setClip(0, 0,  Game.screenWidth, Game.screenHeight+Game.barHeight);
		// In these modes only the cached background is drawn, and the map and HUD are skipped.
		if(paused || inMenu)
		{
			BaseScreen.paintBackground(g);
			return;
		}
	
		Game.resetClip(g);
		
		g.setClip(0, 0, Game.screenWidth, Game.screenHeight+Game.barHeight);
		g.setColor(0x0);
		g.fillRect(0, 0, Game.screenWidth, Game.screenHeight+Game.barHeight);
		// Everything after this is in map coordinates shifted by the camera, which is why paintHud
		// adds the scroll offsets back.
		g.translate(-Camera.getInstance().scrollX, -Camera.getInstance().scrollY);
		Game.mapRenderer.paintBase(g);
		// The HUD is drawn only on screens wider than 150 pixels.
		if(Game.screenWidth > 150)
		{
			paintHud(g);
		}
	}

	// overlay HUD showing title, room / table and stake around the view's centre
	
	public final void paintHud(Graphics g)
	{
	
		// Three centred lines stacked around the view centre: the caption, then room and table,
		// then the stake with its suffix.
		Game.boldFont.drawString(g, TableCaption.title, Camera.getInstance().scrollX+Game.centerX, Camera.getInstance().scrollY+Game.centerY-Scale.lineHeight-Scale.lineHeight/2 - 5, 2);
		Game.boldFont.drawString(g, "P: " + BoardScreen.room + " - B: " + BoardScreen.table, Camera.getInstance().scrollX+Game.centerX, Camera.getInstance().scrollY+Game.centerY-Scale.lineHeight/2 - 5, 2);
		Game.font.drawString(g, BoardScreen.stake + Strings.scoreSuffix, Camera.getInstance().scrollX+Game.centerX, Camera.getInstance().scrollY+Game.centerY- 5+Scale.lineHeight/2, 2); 
		
		paintPlayerOverlays(g);
	
	}
	
	/**
	 * Anchor 3 is HCENTER|VCENTER in MIDP Graphics. While paused no badge is drawn, and the owner
	 * icon takes priority over the ready icon.
	 */
	public static void paintBadge(Graphics g, int x, int y, int frame, Actor player) {
		if(!paused)
		{
			if(player.id == ownerId)
			{
				
				g.drawImage(icons[1], x, y, 3);
				return;
			}
			if(player.ready)
			{
				g.drawImage(icons[0], x, y, 3);
				return;
			}			
		}
	}
	public final void paintNames(Graphics g) {
		int textY = 10;
		// Any input mode moves the names up 15 pixels.
		if(Game.inputMode > 0)
		{
			textY = -5;
		}
		for(int slot = 0; slot < playerCount; slot++)
		{
			Actor player = (Actor)players.elementAt(slot);
			if(player.id != -1)
			{
				String timerText = "";
				if(player.id == this.selectedId)
				{
					if(BoardScreen.deadline != 0L)
					{
						// Integer division truncates toward zero, so 5500 ms left gives (-5500) /
						// 1000 = -5, which is negated and shown as "5".
						long seconds = (BoardScreen.now - BoardScreen.deadline)/1000L;
						timerText = timerText + (-seconds);
					}
				}
				int nameWidth = Game.boldFont.stringWidth(player.name);
				// The local player's name goes at the bottom above the bar, and every other
				// player's name at the top.
				if(GameMidlet.player.id == player.id)
				{
					Game.titleFont.drawString(g, timerText, Game.centerX - nameWidth-3, Game.fullHeight - Game.barHeight - Game.titleFont.getHeight()+textY, 1);
					int iconOffset = 0;
					int nameY = Game.fullHeight-Game.barHeight-Scale.lineHeight+textY;
					if(player.overlayId != -1)
					{
						iconOffset = 6*Scale.factor;
						Icons.drawIcon(g, player.overlayId, Game.centerX - Game.boldFont.stringWidth(player.shortLabel)/2 - iconOffset, nameY, 0);
					}
					Game.boldFont.drawString(g, player.shortLabel, Game.centerX + iconOffset, nameY, 2);
					Game.font.drawString(g, player.coinsText, Game.centerX + nameWidth+3, Game.fullHeight - Game.barHeight - Scale.fontHeight+textY, 0);
					if(player.speechBubble != null)
					{
						player.speechBubble.setPosition(Game.centerX, Game.screenHeight-35);
						player.speechBubble.paint(g);
					}
				}
				else
				{
					Game.titleFont.drawString(g, timerText, Game.centerX - nameWidth-3, 2, 1);
					int iconOffset = 0;
					if(player.overlayId != -1)
					{
						iconOffset = 6*Scale.factor;
						Icons.drawIcon(g, player.overlayId, Game.centerX - Game.boldFont.stringWidth(player.shortLabel)/2 - iconOffset, 3, 0);
					}
					Game.boldFont.drawString(g, player.shortLabel, Game.centerX + iconOffset, 2, 2);
					Game.font.drawString(g, player.coinsText, Game.centerX + Game.boldFont.stringWidth(player.name) +3, 6, 0);
					if(player.speechBubble != null)
					{
						player.speechBubble.setPosition(Game.centerX, 4+player.speechBubble.height);
						player.speechBubble.paint(g);
					}
				}
			}
		}
	}


	// In-game menu side-effects.  Each case corresponds to a MenuItem ID.

	
	public void handleCommand(int commandId) {
		switch(commandId)
		{
		case 0:
			MenuItem moveItem = new MenuItem(Strings.tableOptionsLabel, 1);
			MenuItem startItem = new MenuItem(Strings.sendOffLabel, 2);
			// Counts occupied seats; the kick and player list entries appear only when someone
			// besides the local player is seated.
			int count = 0;
			for(int slot = 0; slot < playerCount; slot++)
			{
				if(((Actor)BoardScreen.players.elementAt(slot)).id != -1)
					count++;
			}
			Vector actions = new Vector();
			// The table options and kick entries are offered only to the owner, and only when not
			// paused.
			if(BoardScreen.ownerId == GameMidlet.player.id && !BoardScreen.paused)
			{
				actions.addElement(moveItem);
				if(count > 1)
					actions.addElement(startItem);
			}
			
			if(count > 1)
			actions.addElement(new MenuItem(Strings.showPlayers, 3));
			actions.addElement(new MenuItem(Strings.tableChatLabel, 4));
			actions.addElement(new MenuItem(Strings.leaveTableLabel, 5));
			Game.list.showList(actions, 0);
			break;
		case 1:
			// These cases run on the current instance, which may differ from this when the command
			// comes through the static menu.
			instance.refreshBoard();
			break;
		case 2:
			tryStartGame();
			break;
		case 3:
			instance.refreshLayout();
			break;
		case 4:
			instance.confirmMove();
			break;
		case 5:
			instance.toggleReady();
			break;
		case 6:
			break;
		// Returns the board to its unpaused lobby state: layout, board refresh, no selection,
		// turnSeconds 0.
		case 50:
			refreshLayout();
			refreshBoard();
			paused = false;
			selectedId = -1;
			turnSeconds = 0;
			break;
		case 100:
			try {
				int size;
				// A negative number returns without closing the menu; text that is not a number
				// throws, the exception is caught, and nothing is sent.
				if((size = Integer.parseInt(Game.inputBox.getText())) < 0)
				{
					return;
				}
				Game.closeMenu();
				NetworkSender sender2 = NetworkSender.getInstance();
				sender2.sendValue(size);
			} catch(Exception e) {}
			break;
		case 101:
			NetworkSender pauseSender = NetworkSender.getInstance();
			// Sends the input box text without checking it, then confirms with a message.
			pauseSender.sendText(Game.inputBox.getText());
			Game.showMessage(Strings.textSent);
			break;
		}
	}

	private void showSettingsMenu()
	{
		Vector settings = new Vector();
		// One entry for each of the first three setting names; each entry's action carries its
		// index.
		for(int i = 0; i < 3; i++)
		{
			settings.addElement(new MenuItem(Strings.settingNames[i], new SelectIndexAction(this, i)));
		}
		Game.list.showList(settings, 0);
	}
	
	private void showKickMenu()
	{
		Vector slots = new Vector();
		for(int slot = 0; slot < playerCount; slot++)
		{
			Actor player;
			// The kick list leaves out the local player and empty seats.
			if((player = (Actor)players.elementAt(slot)).id != GameMidlet.player.id && player.id != -1)
			{
				slots.addElement(new MenuItem(player.shortLabel, new KickPlayerAction(this, player)));
			}
		}
		Game.list.showList(slots, 0);
	}

	// menu with the names of the other players
	
	private static void showTargetMenu() {
		Vector targets = new Vector();
		for(int slot = 0; slot < playerCount; slot++)
		{
			Actor player;
			if((player = (Actor)players.elementAt(slot)).id != GameMidlet.player.id && player.id != -1)
			{
				targets.addElement(new MenuItem(player.name, new ShowProfileAction(player)));
			}
		}
		Game.list.showList(targets, 0);
	}

	public final void removePlayer(int playerId) {
		Actor actor;
		if((actor = this.findPlayer(playerId)) != null)
		{
			// The popup is raised before the id is cleared, because showPopup finds the bubble by
			// matching the player id.
			this.showPopup(actor.name + Strings.playerLeft, 30, actor.id);
			// The Actor stays in its slot and is reset to an empty seat (id -1, no label, no
			// experience, not ready).
			actor.id = -1;
			actor.setLabel("");
			actor.setExperience(0);
			actor.ready = false;
		}
		// The seat map is rebuilt because the occupied count changed.
		recomputeSeats();
		if(paused || inMenu)
		{
			layoutPlayers();
		}
		
	}
	public static void setOwner(int playerId)
	{
		// ownerId is set even when no seated player has that id; a player that is found is also
		// marked ready.
		BoardScreen.ownerId = playerId;
		Actor player = findPlayer(playerId);
		if(player != null)
		{
			player.ready = true;
		}
	}
	
	
	public void start(byte roomId, byte tableId, int ownerPlayerId, int newStake, Vector seatedPlayers)
	{
		// The icons are loaded once, on the first start, and the resource pack is opened only for
		// that load.
		if(icons == null)
		{
			
			ResourcePack.open(Strings.boardPack);
			icons = new Image[2];
			icons[0] = ResourcePack.loadImage("ready");
			icons[1] = ResourcePack.loadImage("owner");
			starIcon = ResourcePack.loadImage("star");
			ResourcePack.release();
			
		}
	
		
		
		room = roomId;
		table = tableId;
		stake = newStake;

		
		// The old Vector is emptied before the new one is adopted, so seatedPlayers must be a
		// different object from the current players.
		if(players != null)
			players.removeAllElements();
		
		players = seatedPlayers;
		
		// The owner is marked ready even before the seats are set up; ownerId is set even
		// if no player has that id.
		BoardScreen.setOwner(ownerPlayerId);
		
		// Seats are initialised in order up to and including the local player's slot, where the
		// loop stops; if no seat has the local id, localSlot keeps its previous value.
		for(int i=0; i< playerCount; i++)
		{
			Actor actor = (Actor)players.elementAt(i);
			actor.baseMode = 0;
			actor.forceMoveState((byte)2);
			actor.setFrame(actor.seatState);
			if(actor.id == GameMidlet.player.id)
			{
				localSlot = (byte)i;
				break;
			}
		}
		recomputeSeats();
		
		// The table notice is shown only for tables of more than two seats.
		if(playerCount > 2)
		{
			Game.showNotice(Strings.tableNotice);
		}
	}
	
	public static void clearReady()
	{
		for(int i = 0; i < playerCount; i++)
		{
			Actor player = (Actor)BoardScreen.players.elementAt(i);
			player.ready = false;
		}
	}
	
	
	
	public final void setStake(int s)
	{
		stake = s;
		// A new stake clears every ready flag.
		clearReady();
	}

	public static void setReady(int playerId, boolean isReady) {
		Actor player;
		if((player = findPlayer(playerId)) != null)
		{
			// Becoming ready lifts the player (move state 2, offset -8); cancelling lowers it back
			// to state 0.
			if((player.ready = isReady))
			{
				player.heightOffset = -8;
				player.forceMoveState((byte)2);
				return;
			}
			player.heightOffset = 0;
			player.forceMoveState((byte)0);
		}
		
	}
	
	public final void accept(String text)
	{
		// Blank or whitespace-only text is ignored. Otherwise it is sent, shown as a bubble over
		// the local player and added to the chat log.
		if(text.trim().equals(""))
			return;
		
		NetworkSender.getInstance().sendName(text);
		showChat(GameMidlet.player.id, text);
		ChatPanel.getInstance().chatLog.addPrefixedLine(GameMidlet.player.name, text);
	}
	
	public static void showChat(int id, String text)
	{
		
		Actor player = findPlayer(id);
		Actor actor = new Actor();
		// An unknown id does nothing; an empty seat's id (-1) also shows nothing.
		if(player == null)
		{
			return;
		}
		
		actor.posX = player.posX;
		actor.posY = player.posY;
		actor.id = player.id;
		if(actor.id != -1)
		{
			if(paused && ItemGridScreen.viewMode == 0)
			{
				actor.posX = Game.centerX;
				if(actor.id != GameMidlet.player.id)
				{
					actor.posY = 30;
				}
				else
				{
					actor.posY = Game.screenHeight - 40;
				}
			}
			showPopup(text, 50, actor.id);
		}
		
	}
	

	
	public static void showEffect(int id, int effectIndex)
	{
		// Effect index 0 plays nothing.
		if(effectIndex == 0)
		{
			return;
		}
		else if(!paused)
		{
			// When not paused the effect plays at the seat's screen spawn, found through
			// seatOrder; when paused it plays at the player's current position.
			int index = indexOfPlayer(id);
			Game.playEffect(effectIndex, spawns[seatOrder[index]].x, spawns[seatOrder[index]].y, -1, -1);
		}
		else
		{
			GameObject obj = findPlayer(id);
			Game.playEffect(effectIndex, obj.posX, obj.posY, -1, -1);
		}
	}
	
	public static boolean isCurrentTable(byte room, byte table)
	{
		// True only when both room and table match the current ones.
		if(room != BoardScreen.room || table != BoardScreen.table)
		{
			return false;
		}
		return true;
	}

	public void onGameStart(int firstId, int seconds)
	{
		recomputeSeats();
		// Every seat, not only the owner's, keeps a picture of the room to draw behind the game.
		BaseScreen.rebuildBackground();
	}
	
	public void onMove(int playerId, byte from, byte to, int nextId)
	{

	}
	
	public static void showPopup(String text, int ticks, int playerId)
 {
		// Id -1 targets the single centred popup. An existing popup is reused with the new text
		// and duration rather than replaced.
		if(playerId == -1)
    {
			if(popup == null)
      {
				popup = new Tooltip(ticks, text, (byte)0);
				popup.setPosition(Game.centerX, Game.centerY - 20);
				return;
			}
			popup.setup(ticks, text);
			return;
			
		}

		for(int i = 0; i < players.size(); i++)
    {
			WalkingUnit player = (WalkingUnit)players.elementAt(i);

			if(player.id == playerId)
      {

				if(player.speechBubble == null)
        {
					// A bubble is positioned only when it is created, 45 pixels above the player;
					// a reused bubble keeps its earlier position.
					player.speechBubble = new Tooltip(ticks, text, (byte)0);
					player.speechBubble.setPosition(player.posX, player.posY - 45);
				}
        else
        {
					player.speechBubble.setup(ticks, text);
				}
			}
		}
	}
	public void recomputeSeats() {
		// This local count of occupied seats hides the field of the same name; the loop bound uses
		// the field through this.
		int playerCount = 0;
		int otherSlot = 0;
		for(int i = 0; i < this.playerCount; i++)
		{
			Actor player;
			(player = (Actor)players.elementAt(i)).forceMoveState((byte)0);
			if(player.id != -1)
			{
				
				playerCount++;
				if(player.id != GameMidlet.player.id)
				{
					otherSlot = i;
				}
			}
		}
		int[] array = new int[this.playerCount];
		int k = 2;
		// With exactly two occupied seats the local player goes to bottom (2) and the other to top
		// (0); every other slot keeps 0.
		if(playerCount == 2)
		{
			array[localSlot] = 2;
			array[otherSlot] = 0;
		}
		else
		{
			// Otherwise seats are numbered from localSlot around the table starting at 2 and
			// wrapping at playerCount. Example: four seats and localSlot 1 give {1, 2, 3, 0}, so
			// the local player is always at the bottom.
			int i = localSlot;
			while(i < localSlot + this.playerCount)
			{
				int n;
				int l = n = i;
				if(i > this.playerCount - 1)
					l = n - this.playerCount;
				
				array[l] = k++;
				
				if(k >= this.playerCount)
					k = 0;
				
				i++;
			}
		}
		seatOrder = array;
		
	}
	
	public static Actor findPlayer(int playerId) {
		// Returns the first slot with the id, or null. Id -1 matches the first empty seat.
		for(int i = 0; i < playerCount; i++)
		{
			Actor player;
			if((player = (Actor)players.elementAt(i)).id == playerId)
			{
				return player;
			}
		}
		return null;
	}
	
	public static int indexOfPlayer(int playerId)
	{
		// Same scan as findPlayer but returns the slot index, or -1 when no seat matches.
		for(int i = 0; i < playerCount; i++)
		{
			Actor player;
			if((player = (Actor)players.elementAt(i)).id == playerId)
			{
				return i;
			}
		}
		return -1;
	}

	/*
	 * place every player at the spawn point of its seat
	 */
	public void layoutPlayers() {
		// The camera is reset to the origin so the screen-space spawns line up with the view.
		Camera.getInstance().resetPosition(0, 0);
		for(int slot = 0; slot < playerCount; slot++)
		{
			Actor player;
			if((player = (Actor)players.elementAt(slot)).id != -1)
			{
				player.heightOffset = 0;
				player.forceMoveState((byte)0);
				player.setFrame(player.seatState);
				player.targetX = player.posX = spawns[seatOrder[slot]].x;
				player.targetY = player.posY = spawns[seatOrder[slot]].y;
				// Players on the bottom and right spawns get MODE_DEFAULT; those on the top and
				// left get mode 0.
				if(seatOrder[slot] == 2 || seatOrder[slot] == 3)
				{
					player.baseMode = player.mode = WalkingUnit.MODE_DEFAULT;
				}
				else
				{
					player.mode = 0;
					player.baseMode = 0;
				}
			}
		}
	}

}
