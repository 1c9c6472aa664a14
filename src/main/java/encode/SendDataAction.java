/*
 * Action that sends a collect request for the stored entry's id on the current farm.
 */
package encode;

final class SendDataAction implements Action {
	private final Entry data;

    SendDataAction(FarmScene farmScene, Entry entry) {
        this.data = entry;
    }

    public final void perform() {
        FarmSender.getInstance().collectProduct(FarmScene.farmId, this.data.id);
    }
}
