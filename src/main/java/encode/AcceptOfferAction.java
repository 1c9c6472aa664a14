/*
 * Action that sends message 1 carrying the stored offer index through Network, then re-enters the
 * city scene.
 */
package encode;

final class AcceptOfferAction implements Action {

    private final int index;

    AcceptOfferAction(CityScene holder, int id) {
        index = id;
    }

    public final void perform() {
        Network.getInstance().send(1, index);
        CityScene.getInstance().onEnter();
    }
}
