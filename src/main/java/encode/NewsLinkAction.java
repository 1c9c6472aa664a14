/*
 * An id other than -1 navigates to that id and pops the screen. Otherwise a non-empty detail opens
 * as a URL, or else the hint and extra are shown as a message.
 */
package encode;

import encode.main.Game;
import encode.main.GameMidlet;

final class NewsLinkAction
    implements Action
{

    NewsLinkAction(World effects, ItemData action)
    {
        this.action = action;
    }

    public final void perform()
    {
        if(action.id != -1)
        {
            Navigator.getInstance().goTo(action.id);
            Game.popScreen();
            return;
        }
        if(action.detail != null && !action.detail.equals(""))
            GameMidlet.openUrl(action.detail);
        else
            Game.showMessage(action.hint + " " + action.extra);
    }

    private final ItemData action;
}
