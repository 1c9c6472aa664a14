package encode;

import encode.main.Game;

/** Picks a friend in the visit list and enters that friend's home, like ReturnToHomeAction. */
final class ReturnToMenuAction2 implements Action {
    ReturnToMenuAction2(RoomEditor owner) {
    }

    public final void perform() {
        Actor friend = (Actor) FriendListScreen.shownFriends.elementAt(FriendListScreen.getInstance().selectedIndex);
        CityScene.pendingRoom = friend.id;
        ServerPacketSender.getInstance().requestHomeInfo(0);
        Game.showLoading(Strings.waitingText);
    }
}
