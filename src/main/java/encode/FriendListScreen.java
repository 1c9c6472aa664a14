package encode;

import encode.main.Game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The friend list: the player's friends (Actors) from the server, one a row. Keys 2/8 or a tap
 * choose; the centre key opens a private chat with the friend, or in pick mode runs selectCommand.
 */
public final class FriendListScreen extends BaseScreen {
	private static FriendListScreen instance;
	/** The friends the server sent; null until they are asked for. */
	public static Vector friends;
	/** The rows on show: the friends, or another list of Actors a caller shows. */
	public static Vector shownFriends;
	/** Who waits for the friends: 0 nobody, 1 this screen, 2 the room editor. */
	public static int state;
	/** Set when the friends changed, for screens that keep a copy. */
	public static boolean needsRefresh;
	/** The player's own name, set at login: the friend options offer cancel (50) on it. */
	public static String selfName;
	public int selectedIndex;
	public MenuItem closeCommand;
	public MenuItem selectCommand;
	private MenuItem chatCommand;
	/** The centre key of the plain list: visits the selected friend's farm. */
	private MenuItem farmCommand;
	private BaseScreen back;

	public static FriendListScreen getInstance() {
		if (instance == null) {
			instance = new FriendListScreen();
		}
		return instance;
	}

	private FriendListScreen() {
		closeCommand = new MenuItem(Strings.close, new Action() {
			public void perform() {
				if (back != null) {
					back.onEnter();
				} else {
					CityScene.getInstance().onEnter();
				}
			}
		});
		farmCommand = new MenuItem(Strings.farmLabel, new Action() {
			public void perform() {
				if (selected() != null) {
					// The farm request goes out from the screen under the list.
					ScreenHistory.getInstance().push(back);
					new VisitFriendFarmAction(FriendListScreen.this).perform();
				}
			}
		});
		chatCommand = new MenuItem(Strings.write, new Action() {
			public void perform() {
				Actor friend = selected();
				if (friend != null) {
					ChatPanel.getInstance().openChat(friend.id, friend.name);
					ChatPanel.getInstance().show(FriendListScreen.this);
				}
			}
		});
	}

	/** Shows the friends, asking the server for them first when they are not known; pick mode keeps selectCommand. */
	public void open(boolean pick) {
		if (!pick) {
			selectCommand = chatCommand;
		}
		if (friends == null) {
			state = 1;
			Game.showLoading(Strings.loadingText);
			NetworkSender.getInstance().loadFriends();
		}
		shownFriends = friends;
		show();
		centerMenu = pick ? null : farmCommand;
	}

	/** Makes the list the current screen over the one before it. */
	public void show() {
		centerMenu = null;
		if (Game.currentScreen != this) {
			back = Game.currentScreen;
		}
		onEnter();
	}

	public void onEnter() {
		leftMenu = selectCommand;
		rightMenu = closeCommand;
		super.onEnter();
	}

	/** The friends changed: they are asked for again when the list shows; the selection stays within the rows on show. */
	public static void refresh() {
		clearCache();
		clamp();
	}

	/** Clamps the selection to the rows on show. */
	private static void clamp() {
		FriendListScreen screen = getInstance();
		int count = shownFriends == null ? 0 : shownFriends.size();
		if (screen.selectedIndex >= count) {
			screen.selectedIndex = count - 1;
		}
		if (screen.selectedIndex < 0) {
			screen.selectedIndex = 0;
		}
		screen.leftMenu = screen.selectCommand;
	}

	/** True while this screen waits for the friends from the server. */
	public static boolean isPending(FriendListScreen screen) {
		return state == 1 && friends == null;
	}

	/** Forgets the friends, so that the next opening asks the server again. */
	public static void clearCache() {
		friends = null;
		needsRefresh = true;
	}

	public static Actor findFriend(int id) {
		if (friends != null) {
			for (int i = 0; i < friends.size(); i++) {
				Actor friend = (Actor) friends.elementAt(i);
				if (friend.id == id) {
					return friend;
				}
			}
		}
		return null;
	}

	private Actor selected() {
		if (shownFriends == null || selectedIndex < 0 || selectedIndex >= shownFriends.size()) {
			return null;
		}
		return (Actor) shownFriends.elementAt(selectedIndex);
	}

	public void update() {
		// The friends on show were forgotten (they changed): the plain list asks for them again.
		if (friends == null && state == 0 && selectCommand == chatCommand) {
			state = 1;
			Game.showLoading(Strings.loadingText);
			NetworkSender.getInstance().loadFriends();
		}
		if (state == 1 && friends != null) {
			state = 0;
			shownFriends = friends;
			Game.hideLoading();
			clamp();
		}
	}

	public void handleInput() {
		int count = shownFriends == null ? 0 : shownFriends.size();
		if (Game.isKeyPressed(2) && selectedIndex > 0) {
			selectedIndex--;
		} else if (Game.isKeyPressed(8) && selectedIndex < count - 1) {
			selectedIndex++;
		} else if (Game.pointerTapped && Game.pointerY > top() && Game.pointerY < Game.screenHeight) {
			int row = (Game.pointerY - top()) / lineSpacing;
			if (row < count) {
				if (row == selectedIndex && selectCommand != null) {
					activateMenu(selectCommand);
					return;
				}
				selectedIndex = row;
			}
		}
		// The room editor gives its select command after showing the list.
		leftMenu = selectCommand;
		super.handleInput();
	}

	private static int top() {
		return lineSpacing + Scale.margin;
	}

	public void paint(Graphics g) {
		g.setColor(ScrollList.colors[1]);
		g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
		g.setColor(ScrollList.colors[3]);
		Game.boldFont.drawString(g, Strings.friendsTitle, Game.centerX, Scale.margin, 2);
		int count = shownFriends == null ? 0 : shownFriends.size();
		if (count == 0) {
			Game.font.drawString(g, Strings.noFriends, Game.centerX, top() + Scale.margin, 2);
		}
		for (int i = 0; i < count; i++) {
			int y = top() + i * lineSpacing;
			if (y > Game.screenHeight) {
				break;
			}
			if (i == selectedIndex) {
				Game.skin.drawSelector(g, Scale.margin, y, Game.screenWidth - 2 * Scale.margin, lineSpacing);
				g.setColor(ScrollList.colors[3]);
			}
			Game.font.drawString(g, ((Actor) shownFriends.elementAt(i)).name, 3 * Scale.margin, y + 3, 0);
		}
		super.paint(g);
	}
}
