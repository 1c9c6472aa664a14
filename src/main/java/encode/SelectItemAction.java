package encode;

import encode.main.Game;

final class SelectItemAction
    implements Action
{

    SelectItemAction(FarmScene scene, ObjectRef item, Item append)
    {
        farmView = scene;
        this.item = item;
        this.append = append;
    }

    public final void perform()
    {
        if(Effects.selectedUnit != null)
        {
            // Kind 4 also starts a harvest and focuses the unit, which must then be an Entry. The
            // spell is sent for every kind.
            if(item.kind == 4)
            {
                FarmScene.startHarvestAction(farmView, (byte)4, append.id);
                farmView.focusObject = (Entry)Effects.selectedUnit;
                farmView.focusObject.active = true;
                farmView.focusObject.startTick = Game.currentTick();
            }
            PacketSender.getInstance().sendSpell(FarmScene.farmId, ((WalkingUnit) (Effects.selectedUnit)).itemId, append.id);
        }
    }

    private FarmScene farmView;
    private final ObjectRef item;
    private final Item append;
}
