/*
 * Pops the current screen, then requests the farm of the actor at the friend list's selected
 * index. That index must be within the list.
 */
package encode;

import encode.main.Game;

final class VisitFriendFarmAction
    implements Action
{

    VisitFriendFarmAction(FriendListScreen list)
    {
    }

    public final void perform()
    {
        Game.popScreen();
        FarmScene.getInstance();
        FriendListScreen.getInstance();
        FarmScene.requestFarm(((Actor)FriendListScreen.friends.elementAt(FriendListScreen.getInstance().selectedIndex)).id);
    }
}
