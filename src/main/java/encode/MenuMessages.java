package encode;

import encode.main.Game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reader of the server messages of the city menus (types 13, 110..112, -101): decodes each and
 * opens what it shows. Wire formats are written at each case.
 */
public final class MenuMessages {
	/** Handles a menu message; false when the type is not one of them. */
	public static boolean handle(DataBuffer message) throws IOException {
		DataInputStream in = message.getInput();
		switch (message.type) {
		case 13:
			// The answer to a text sent (Navigator.sendText), e.g. the password change: a message.
			Game.hideLoading();
			Game.showMessage(in.readUTF());
			return true;
		case 110: {
			// The status items of a category to buy: UTF title, byte category, int the player's money.
			String title = in.readUTF();
			byte category = in.readByte();
			encode.main.GameMidlet.player.setCoins(in.readInt());
			Game.hideLoading();
			CityScene.getInstance().showTypeMenu(title, category);
			return true;
		}
		case 111: {
			// The news: byte n, then n links (int id, UTF name, UTF detail, UTF hint, UTF extra);
			// the list ends with the shop. Closing it goes back to the screen it was opened over.
			Vector entries = new Vector();
			for (int n = in.readByte(); n > 0; n--) {
				ItemData link = new ItemData();
				link.id = in.readInt();
				link.name = in.readUTF();
				link.detail = in.readUTF();
				link.hint = in.readUTF();
				link.extra = in.readUTF();
				entries.addElement(new MenuItem(link.name, new NewsLinkAction(null, link)));
			}
			entries.addElement(new MenuItem(Strings.shopEntry, new OpenShopAction(null)));
			Game.hideLoading();
			ScreenHistory.getInstance().push(Game.currentScreen);
			Game.list.showList(entries, 0);
			PopupList.listener = new Action() {
				public void perform() {
					Game.popScreen();
				}
			};
			return true;
		}
		case 112: {
			// A page of rich text: UTF title, UTF markup, byte mode its action key opens (-1 none).
			String title = in.readUTF();
			String markup = in.readUTF();
			byte mode = in.readByte();
			Game.hideLoading();
			ScreenHistory.getInstance().push(Game.currentScreen);
			ScrollableText.getInstance().setContent(new Hashtable(), title, markup, mode);
			ScrollableText.getInstance().onEnter();
			return true;
		}
		case -101: {
			// A server menu: int type, byte section, byte n, then n times UTF entry and short icon.
			int type = in.readInt();
			byte section = in.readByte();
			String[] items = new String[in.readByte()];
			short[] icons = new short[items.length];
			for (int i = 0; i < items.length; i++) {
				items[i] = in.readUTF();
				icons[i] = in.readShort();
			}
			Game.hideLoading();
			ServerMenu.getInstance().showMenu(type, section, items, icons);
			return true;
		}
		}
		return false;
	}
}
