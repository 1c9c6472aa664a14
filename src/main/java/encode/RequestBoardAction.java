package encode;

import encode.main.Game;

/**
 * Dialog action that closes the dialog and requests the board for the current room.
 */
final class RequestBoardAction implements Action {
	RequestBoardAction(LobbyHandler handler) {
	}

	public void perform() {
		Game.closeMenu();
		NetworkSender.getInstance().sendStatus(BoardScreen.room);
	}
}
