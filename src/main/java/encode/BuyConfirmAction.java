package encode;

import encode.main.Game;

/** Confirmed shop entry: sends shop code, kind and entry index (84); the server answers with a message. */
final class BuyConfirmAction implements Action {
	private final int code;

	private final int kind;

	private final int index;

	BuyConfirmAction(BuyItemAction owner, int code, int kind, int index) {
		this.code = code;
		this.kind = kind;
		this.index = index;
	}

	public final void perform() {
		DataStreamWriter writer = ServerPacketSender.getInstance();
		writer.open((byte) 84);
		writer.writeByte(code);
		writer.writeByte(kind);
		writer.writeByte(index);
		writer.send();
		Game.showLoading(Strings.waitingText);
	}
}
