package encode;

import encode.main.Game;

/**
 * Dialog action that closes the dialog and requests the board for the current room.
 */
final class BackCallback implements Action {
	BackCallback(PacketHandler packetHandler_1) {
	}

	public void perform() {
		Game.closeMenu();
		NetworkSender.getInstance().sendStatus(BoardScreen.room);
	}
}
