package encode;

final class LogoutAction implements Action {
	LogoutAction() {
	}

    /**
     * Resets shared CityScene state; this action carries no data of its own.
     */
    public final void perform() {
        CityScene.resetState();
        // Logged out: back to the first screen.
        ServerConnector.getInstance().leave(null);
    }
}
