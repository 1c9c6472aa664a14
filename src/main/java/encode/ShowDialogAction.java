/*
 * Shows labels[index] as a confirmation prompt. On confirm, it runs ApplyValuesAction, which takes
 * amount as its slot, level as its amount and index as its level.
 */
package encode;

import encode.main.Game;

final class ShowDialogAction implements Action
{
    private final String[] labels;
    private final int index;
    private final int amount;
    private final int level;
    
    ShowDialogAction(final CityScene cityScene, final String[] labels, final int index, final int amount, final int level) {
        this.labels = labels;
        this.index = index;
        this.amount = amount;
        this.level = level;
    }
    
    @Override
    public final void perform() {
        Game.confirm(this.labels[this.index], new ApplyValuesAction(this, this.amount, this.level, this.index));
    }
}
