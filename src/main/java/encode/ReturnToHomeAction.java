package encode;

import encode.main.Game;
import encode.main.GameMidlet;

/** "Home": enters the player's own home; the home info (-67 mode 0) comes first, then the room. */
final class ReturnToHomeAction implements Action {
    ReturnToHomeAction(RoomEditor owner) {
    }

    public final void perform() {
        CityScene.pendingRoom = GameMidlet.player.id;
        ServerPacketSender.getInstance().requestHomeInfo(0);
        Game.showLoading(Strings.waitingText);
    }
}
