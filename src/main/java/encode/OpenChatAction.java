/*
 * Action that shows the city hint through the static CityScene.showHint call.
 */
package encode;

final class OpenChatAction implements Action {
    private CityScene owner;

    OpenChatAction(final CityScene menu) {
        this.owner = menu;
    }

    @Override
    public final void perform() {
        CityScene.showHint();
    }
}
