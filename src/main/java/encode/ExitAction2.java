package encode;

import encode.main.Game;

final class ExitAction2
    implements Action
{

    ExitAction2(Effects effects)
    {
    }

    public final void perform()
    {
        Game.popScreen();
        // Stage 10 sends request 9; any other stage opens the shop.
        if(Effects.mapId == 10)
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
