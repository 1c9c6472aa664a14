/*
 * Handles the shop entry of the news list: closes that list screen, then either sends request 9 or
 * opens the gift shop.
 */
package encode;

import encode.main.Game;

final class OpenShopAction
    implements Action
{

    OpenShopAction(World effects)
    {
    }

    public final void perform()
    {
        Game.popScreen();
        // Stage 10 sends request 9; any other stage opens the shop.
        if(World.mapId == 10)
        {
            Network.getInstance().sendRequest(9, -1);
            return;
        } else
        {
            GiftShop.getInstance();
            GiftShop.openShop();
            return;
        }
    }
}
