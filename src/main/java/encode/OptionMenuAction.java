/*
 * Opens a list menu with one entry per option, each bound to an option action carrying the
 * category, kind, data and the option's index. A cancel entry is put first only when
 * FriendListScreen.isPending(owner) is false and the title equals FriendListScreen.selfName.
 */
package encode;

import encode.main.Game;

import java.util.Vector;

final class OptionMenuAction
    implements Action
{

    OptionMenuAction(FriendListScreen screen, String title, String options[], int categoryId, byte kind, byte data[])
    {
        this.title = title;
        this.options = options;
        this.categoryId = categoryId;
        this.kind = kind;
        this.data = data;
        owner = screen;
    }

    public final void perform()
    {
        Vector menu = new Vector();
        if(!FriendListScreen.isPending(owner) && title.equals(FriendListScreen.selfName))
            menu.addElement(new MenuItem(Strings.cancelLabel, 50));
        for(int i = 0; i < options.length; i++)
            menu.addElement(new MenuItem(options[i], new OptionAction(this, categoryId, kind, data, i)));

        Game.list.showList(menu, 0);
    }

    final FriendListScreen owner;
    private final String title;
    private final String options[];
    private final int categoryId;
    private final byte kind;
    private final byte data[];
}
