/*
 * Action that asks the farm scene to clear one plot, passing the scene and the plot captured at
 * construction to FarmScene.clearPlot.
 */
package encode;

final class ClearPlotAction implements Action {
    private FarmScene owner;
    private final FarmPlot screen;

    ClearPlotAction(FarmScene farmScene, FarmPlot marker) {
        this.owner = farmScene;
        this.screen = marker;
    }

    public final void perform() {
        FarmScene.clearPlot(this.owner, this.screen);
    }
}
