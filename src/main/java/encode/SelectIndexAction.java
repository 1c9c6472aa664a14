package encode;

/** Picks the table setting Strings.settingNames[index] (type 103 with the table header). */
final class SelectIndexAction implements Action {
	private final int index;

	SelectIndexAction(BoardScreen screen, int index) {
		this.index = index;
	}

	public void perform() {
		NetworkSender sender = NetworkSender.getInstance();
		try {
			sender.openWithHeader((byte) 103);
			sender.stream.output().writeByte(index);
		} catch (java.io.IOException e) {
		}
		sender.send();
	}
}
