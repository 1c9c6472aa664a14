package encode;

import encode.main.Game;

/** Picks a friend in the visit list and enters that friend's home, like ReturnToHomeAction. */
final class VisitFriendHomeAction implements Action {
    VisitFriendHomeAction(RoomEditor owner) {
    }

    public final void perform() {
        Actor friend = (Actor) FriendListScreen.shownFriends.elementAt(FriendListScreen.getInstance().selectedIndex);
        CityScene.pendingRoom = friend.id;
        ServerPacketSender.getInstance().requestHomeInfo(0);
        Game.showLoading(Strings.waitingText);
    }
}
