/*
 * Builds the city's main selection menu when the client is connected and hands it to the shared
 * SelectionMenu. If the focused world object is a floating icon, it sends that icon's request
 * instead of opening the menu. Otherwise it collects buttons into a Vector in display order: fixed
 * entries, edition-dependent ones, rewards and events taken from CityScene lists, and a final
 * logout entry. The list is only shown when the item grid is not the current screen.
 */
package encode;

import encode.main.Game;
import encode.main.GameMidlet;

import java.util.Vector;

final class OpenMenuAction implements Action {
    OpenMenuAction(final CityScene menu) {
    }

    @Override
    public final void perform() {
        final SelectionMenu selectionMenu = SelectionMenu.getInstance();
        // Without a connection nothing happens, not even the floating-icon request.
        if (!NetClient.getInstance().connected) {
            return;
        }
        // An effect of type 5 is a FloatingIcon. Its serverId is sent as a request instead of opening
        // the menu.
        if ((World.focused != null) && (World.focused.direction == 5)) {
            Network.getInstance().sendRequest(((FloatingIcon) World.focused).serverId, -1);
            return;
        }
        final Vector entries = new Vector();
        // All label buttons are created up front; the addElement calls below decide which appear
        // and in what order, so creation order does not set menu order.
        final MenuItem newsButton = selectionMenu.createLabelButton(Strings.cityEntryNews, 1, 1);
        final MenuItem friendsButton = selectionMenu.createLabelButton(Strings.cityEntryFriends, 2, 0);
        final MenuItem shopButton = selectionMenu.createLabelButton(Strings.cityEntryShop, 3, 20);
        final MenuItem characterButton = selectionMenu.createLabelButton(Strings.cityEntryCharacter, 4, 17);
        final MenuItem exitButton = selectionMenu.createLabelButton(Strings.cityEntryExit, 5, 18);
        final MenuItem questsButton = selectionMenu.createLabelButton(Strings.cityEntryQuests, 6, 14);
        entries.addElement(characterButton);
        entries.addElement(questsButton);
        // Shop and timer entries appear only in edition 0, while the reward entries below appear
        // only in editions above 0.
        if (GameMidlet.edition == 0) {
            entries.addElement(shopButton);
        }
        entries.addElement(friendsButton);
        if (GameMidlet.edition == 0) {
            entries.addElement(CityScene.getInstance().timerButton);
        }
        entries.addElement(newsButton);
        entries.addElement(exitButton);
        entries.addElement(selectionMenu.createCallbackButton(Strings.myFarmLabel, new OpenFarmAction(), 16));
        entries.addElement(selectionMenu.createCallbackButton(Strings.homeLabel, new OpenHomeAction(), 17));
        if (GameMidlet.edition > 0 && CityScene.rewardList != null && CityScene.rewardList.size() > 0) {
            for (int i = 0; i < CityScene.rewardList.size(); ++i) {
                final int index = i;
                final ScrollText reward = (ScrollText) CityScene.rewardList.elementAt(i);
                entries.addElement(new ImageMenuItem(selectionMenu, reward.text, new RewardEntryAction(selectionMenu, index), reward));
            }
        }
        if (CityScene.eventList.size() > 0) {
            for (int j = 0; j < CityScene.eventList.size(); ++j) {
                final ScrollText event;
                // Only events whose state is 0 get an entry.
                if ((event = (ScrollText) CityScene.eventList.elementAt(j)).state == 0) {
                    entries.addElement(new ImageMenuItem(selectionMenu, event.text, new ActionTrigger(selectionMenu, event), event));
                }
            }
        }
        // The last entry logs out, after the question of CityScene.openMenu.
        entries.addElement(selectionMenu.createCallbackButton(Strings.logoutLabel, new Action() {
            public void perform() {
                CityScene.getInstance().openMenu();
            }
        }, 19));
        // The entries are still built while the item grid is showing, but they are then dropped.
        if (Game.currentScreen != ItemGridMenu.getInstance()) {
            SelectionMenu.getInstance().setEntries(entries);
        }
    }
}
