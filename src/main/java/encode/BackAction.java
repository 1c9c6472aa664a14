/*
 * Action that calls goBack on the CityScene it was built with.
 */
package encode;

final class BackAction implements Action {
    private CityScene owner;

    BackAction(final CityScene menu) {
        this.owner = menu;
    }

    @Override
    public final void perform() {
        owner.goBack();
    }
}
