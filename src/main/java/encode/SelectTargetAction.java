package encode;

final class SelectTargetAction implements Action {
    private final byte which;

    private final Item source;

    SelectTargetAction(final FarmScene scene, final byte which, final Item source) {
        this.which = which;
        this.source = source;
    }

    @Override
    public final void perform() {
        // which == 2 stores the id on BarnAnimal; any other value stores it on FieldAnimal.
        if (this.which == 2) {
            BarnAnimal.pendingId = this.source.id;
            return;
        }
        FieldAnimal.pendingId = this.source.id;
    }
}
