/*
 * Does nothing without a focused world object. Otherwise it tells the server to use the item on
 * that object. For a type-4 item it first starts placing mode and marks the focused object active
 * from the current frame.
 */
package encode;

import encode.main.Game;

final class SelectItemAction
    implements Action
{

    SelectItemAction(FarmScene scene, ObjectRef item, Item entry)
    {
        owner = scene;
        this.item = item;
        this.entry = entry;
    }

    public final void perform()
    {
        if(World.focused != null)
        {
            if(item.type == 4)
            {
                FarmScene.startPlacing(owner, (byte)4, entry.id);
                // The focused object must be an Entry here and a WalkingUnit for the server call,
                // or the casts throw.
                owner.focusObject = (Entry)World.focused;
                owner.focusObject.active = true;
                owner.focusObject.startTick = Game.frameCount;
            }
            FarmSender.getInstance().useItem(FarmScene.farmId, ((WalkingUnit) (World.focused)).id, entry.id);
        }
    }

    private FarmScene owner;
    private final ObjectRef item;
    private final Item entry;
}
