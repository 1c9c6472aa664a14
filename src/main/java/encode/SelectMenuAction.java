package encode;

/** Sends the index of the entry picked in a server menu (ServerMenu.showMenu), type -101. */
final class SelectMenuAction implements Action {
	private final int index;

	/** The menu type and section are not sent; the server knows which menu it opened. */
	SelectMenuAction(ServerMenu owner, int type, byte section, int index) {
		this.index = index;
	}

	public final void perform() {
		ServerPacketSender writer = ServerPacketSender.getInstance();
		writer.open((byte) -101);
		writer.writeByte(index);
		writer.send();
	}
}
