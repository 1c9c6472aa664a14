package encode;

final class ResetAction3 implements Action {
	ResetAction3() {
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
