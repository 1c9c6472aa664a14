package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The chat screen: tabs (the public log, private chats, requests) over the lines of the selected
 * tab. Keys 4/6 or a tap on the tab strip change the tab; the left key writes in a chat tab.
 */
public final class ChatPanel extends BaseScreen {
	public static ChatPanel instance;
	/** The tab on show. */
	public static ChatTab activeChat;
	/** The text field under bordered tabs; it sizes their line area. */
	public static InputField inputField = new InputField();
	/** Side padding of the lines. */
	public static int padding;
	/** The public chat log, the first tab. */
	public ChatTab chatLog;
	public int selectedIndex;
	private Vector panels = new Vector();
	/** Per tab: the id of the player a private tab talks to; 0 for the log and requests. */
	private Vector partnerIds = new Vector();
	private BaseScreen back;
	private MenuItem writeItem;
	private MenuItem closeItem;

	public static ChatPanel getInstance() {
		if (instance == null) {
			instance = new ChatPanel();
		}
		return instance;
	}

	private ChatPanel() {
		padding = Scale.margin;
		writeItem = new MenuItem(Strings.write, new Action() {
			public void perform() {
				write();
			}
		});
		closeItem = new MenuItem(Strings.close, new Action() {
			public void perform() {
				close();
			}
		});
		layoutTabs(1);
		chatLog = new ChatTab(Strings.chatLogTitle, -1, writeItem, closeItem, true);
		addPanel(chatLog);
	}

	/** Opens the chat over the given screen, which the close key returns to. */
	public void show(BaseScreen back) {
		if (back != this) {
			this.back = back;
		}
		onEnter();
	}

	public void onEnter() {
		padding = Scale.margin;
		Game.unread = 0;
		layoutTabs(panels.size());
		select(selectedIndex);
		super.onEnter();
	}

	/** Selects the private tab with that player, making it when there is none. */
	public void openChat(int id, String name) {
		for (int i = 0; i < panels.size(); i++) {
			if (((Integer) partnerIds.elementAt(i)).intValue() == id) {
				selectedIndex = i;
				return;
			}
		}
		addPanel(new ChatTab(name, id, writeItem, closeItem, true));
		partnerIds.setElementAt(new Integer(id), panels.size() - 1);
		selectedIndex = panels.size() - 1;
	}

	public void addPanel(ChatTab panel) {
		panels.addElement(panel);
		partnerIds.addElement(new Integer(0));
		layoutTabs(panels.size());
		if (Game.currentScreen == this) {
			select(selectedIndex);
		}
	}

	public void removePanel(ChatTab panel) {
		int i = panels.indexOf(panel);
		if (i <= 0) {
			return;
		}
		panels.removeElementAt(i);
		partnerIds.removeElementAt(i);
		layoutTabs(panels.size());
		select(selectedIndex >= panels.size() ? panels.size() - 1 : selectedIndex);
	}

	public ChatTab getPanel(int index) {
		return index >= 0 && index < panels.size() ? (ChatTab) panels.elementAt(index) : null;
	}

	private void layoutTabs(int count) {
		ScrollList.getInstance().setup(null, Game.screenWidth - 2 * Scale.margin, Game.screenHeight - 2 * Scale.margin, count);
	}

	private void select(int index) {
		selectedIndex = index;
		activeChat = getPanel(index);
		ScrollList.getInstance().setLabel(activeChat.title, index);
		activeChat.dirty = false;
		activeChat.reset();
		ChatTab.scrollTarget = ChatTab.maxScroll;
		leftMenu = activeChat.leftItem;
		rightMenu = activeChat.rightItem != null ? activeChat.rightItem : closeItem;
	}

	/** Writes into the tab on show: the log sends public chat, a private tab to its player. */
	private void write() {
		final int partner = ((Integer) partnerIds.elementAt(selectedIndex)).intValue();
		Game.inputBox.show(activeChat.title, new Action() {
			public void perform() {
				String text = Game.inputBox.getText();
				if (text.trim().length() == 0) {
					return;
				}
				if (partner == 0 && back instanceof BoardScreen) {
					// At a table the log's text is the table's chat.
					((BoardScreen) back).accept(text);
				} else if (partner == 0) {
					CityScene.getInstance().accept(text);
				} else {
					Navigator.getInstance().sendCommand(partner, text);
					activeChat.addPrefixedLine(GameMidlet.player.name, text);
				}
			}
		}, 0);
	}

	/** A private line from that player: it goes to their tab, which is made when missing. */
	public void addPrivateLine(int id, String name, String text) {
		int keep = selectedIndex;
		openChat(id, name);
		getPanel(selectedIndex).addPrefixedLine(name, text);
		getPanel(selectedIndex).dirty = selectedIndex != keep || Game.currentScreen != this;
		selectedIndex = keep;
		if (Game.currentScreen != this) {
			Game.unread++;
		}
	}

	private void close() {
		if (back != null) {
			back.onEnter();
		} else {
			CityScene.getInstance().onEnter();
		}
	}

	/** A tap on the tab strip changes the tab; any other touch and keys 2/8 scroll the lines. */
	public void update() {
		int step = ScrollList.getInstance().handleTouch();
		if (step != 0) {
			Game.pointerTapped = false;
			select(selectedIndex + step);
		}
		activeChat.update();
	}

	public void handleInput() {
		if (Game.isKeyPressed(4)) {
			select((selectedIndex + panels.size() - 1) % panels.size());
		} else if (Game.isKeyPressed(6)) {
			select((selectedIndex + 1) % panels.size());
		}
		super.handleInput();
	}

	public void paint(Graphics g) {
		if (back != null) {
			back.paintItems(g);
			Game.resetClip(g);
		}
		ScrollList list = ScrollList.getInstance();
		list.render(g);
		g.translate(list.x + padding, list.y + ScrollList.rowHeight + Scale.margin);
		activeChat.paint(g);
		Game.resetClip(g);
		if (activeChat.hasBorder && activeChat.leftItem == writeItem) {
			inputField.paint(g, list.x + padding, list.y + list.height - inputField.height - Scale.margin, list.width - 2 * padding);
		}
		super.paint(g);
	}
}
