/*
 * Action that calls goBack on the city scene given at construction.
 */
package encode;

final class ReturnAction implements Action {

    private CityScene scene;

    ReturnAction(CityScene scene) {
        this.scene = scene;
    }

    public final void perform() {
        scene.goBack();
    }
}
