package encode;

final class CloseMenuAction implements Action {
    private CityScene owner;

    CloseMenuAction(final CityScene menu) {
        this.owner = menu;
    }

    @Override
    public final void perform() {
        // Closes the menu on the CityScene given at construction.
        owner.goBack();
    }
}
