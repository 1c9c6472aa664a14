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
        if(World.focused != null)
        {
            // Kind 4 also starts a harvest and focuses the unit, which must then be an Entry. The
            // spell is sent for every kind.
            if(item.type == 4)
            {
                FarmScene.startPlacing(farmView, (byte)4, append.id);
                farmView.focusObject = (Entry)World.focused;
                farmView.focusObject.active = true;
                farmView.focusObject.startTick = Game.frameCount;
            }
            FarmSender.getInstance().useItem(FarmScene.farmId, ((WalkingUnit) (World.focused)).id, append.id);
        }
    }

    private FarmScene farmView;
    private final ObjectRef item;
    private final Item append;
}
