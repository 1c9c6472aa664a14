/*
 * Action that sends the stored command byte as a choice for the current FarmScene.farmId.
 */
package encode;

final class SendCommandAction implements Action {
	private final byte command;

    SendCommandAction(FarmScene farmScene, byte command) {
        this.command = command;
    }

    public final void perform() {
        FarmSender.getInstance().sendChoice(FarmScene.farmId, this.command);
    }
}
