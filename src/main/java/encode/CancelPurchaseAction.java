/*
 * Cancels the editor's pending edit, sets both undo coordinates to -1, then refreshes the game.
 */
package encode;

import encode.main.Game;

final class CancelPurchaseAction
    implements Action
{

    public final void perform()
    {
        RoomEditor.callCancelEdit(owner);
        RoomEditor.setUndoX(owner, -1);
        RoomEditor.setUndoY(owner, -1);
        Game.refresh();
    }

    CancelPurchaseAction(RoomEditor editor)
    {
        owner = editor;
    }

    private RoomEditor owner;
}
