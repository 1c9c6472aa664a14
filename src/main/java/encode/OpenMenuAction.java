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
        // Acts only in session state 0 or -5.
        if (!NetClient.getInstance().connected) {
            return;
        }
        // An effect of type 5 is a FloatingIcon. Its serverId is sent as a request instead of opening
        // the menu.
        if ((Effects.focused != null) && (Effects.focused.direction == 5)) {
            Network.getInstance().sendRequest(((FloatingIcon) Effects.focused).serverId, -1);
            return;
        }
        final Vector vector = new Vector();
        // Arguments are label, entry id and icon index.
        final MenuItem labelButton = selectionMenu.createLabelButton(Strings.cityEntryNews, 1, 1);
        final MenuItem labelButton2 = selectionMenu.createLabelButton(Strings.cityEntryFriends, 2, 0);
        final MenuItem labelButton3 = selectionMenu.createLabelButton(Strings.cityEntryShop, 3, 20);
        final MenuItem labelButton4 = selectionMenu.createLabelButton(Strings.cityEntryCharacter, 4, 17);
        final MenuItem labelButton5 = selectionMenu.createLabelButton(Strings.cityEntryExit, 5, 18);
        final MenuItem labelButton6 = selectionMenu.createLabelButton(Strings.cityEntryQuests, 6, 14);
        // Entry order: character, quests, shop (variant 0), friends, timer (variant 0), news,
        // exit, then rewards (variant > 0), then events in state 0.
        vector.addElement(labelButton4);
        vector.addElement(labelButton6);
        if (GameMidlet.edition == 0) {
            vector.addElement(labelButton3);
        }
        vector.addElement(labelButton2);
        if (GameMidlet.edition == 0) {
            vector.addElement(CityScene.getInstance().timerButton);
        }
        vector.addElement(labelButton);
        vector.addElement(labelButton5);
        vector.addElement(selectionMenu.createCallbackButton(Strings.myFarmLabel, new OpenFarmAction(), 16));
        vector.addElement(selectionMenu.createCallbackButton(Strings.homeLabel, new OpenHomeAction(), 17));
        if (GameMidlet.edition > 0 && CityScene.rewardList != null && CityScene.rewardList.size() > 0) {
            for (int n = 0; n < CityScene.rewardList.size(); ++n) {
                // Each reward entry gets its own copy of the index.
                final int n2 = n;
                final ScrollText scrollText = (ScrollText) CityScene.rewardList.elementAt(n);
                vector.addElement(new ImageMenuItem(selectionMenu, scrollText.text, new HandleItemAction(selectionMenu, n2), scrollText));
            }
        }
        if (CityScene.eventList.size() > 0) {
            for (int n3 = 0; n3 < CityScene.eventList.size(); ++n3) {
                final ScrollText scrollText2;
                if ((scrollText2 = (ScrollText) CityScene.eventList.elementAt(n3)).state == 0) {
                    vector.addElement(new ImageMenuItem(selectionMenu, scrollText2.text, new ActionTrigger(selectionMenu, scrollText2), scrollText2));
                }
            }
        }
        // The last entry logs out, after the question of CityScene.openMenu.
        vector.addElement(selectionMenu.createCallbackButton(Strings.logoutLabel, new Action() {
            public void perform() {
                CityScene.getInstance().openMenu();
            }
        }, 19));
        // While the item grid is current, the built list is dropped and the menu is left
        // unchanged.
        if (Game.currentScreen != ItemGridMenu.getInstance()) {
            SelectionMenu.getInstance().setEntries(vector);
        }
    }
}
