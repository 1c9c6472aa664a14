package encode;

/** Leaves the table (type 101 with the table header). */
final class LeaveTableAction implements Action {
	LeaveTableAction(BoardScreen screen) {
	}

	public void perform() {
		NetworkSender sender = NetworkSender.getInstance();
		try {
			sender.openWithHeader((byte) 101);
		} catch (java.io.IOException e) {
		}
		sender.send();
	}
}
