/*
 * One class serves as both the menu opener and its entries: option -1 shows the two-entry list,
 * and any other value is handed to the owner's handleOption.
 */
package encode;

import encode.main.Game;

import java.util.Vector;

/** The storage grid's "Menu": lists empty storage (14) and change code (15); an entry runs that option. */
final class ShowOptionsAction implements Action {
    private final RoomEditor owner;

    private final int option;

    ShowOptionsAction(RoomEditor owner) {
        this(owner, -1);
    }

    private ShowOptionsAction(RoomEditor owner, int option) {
        this.owner = owner;
        this.option = option;
    }

    public final void perform() {
        // The sentinel -1 comes only from the public constructor; the private one gives each list
        // entry its fixed option.
        if (option != -1) {
            owner.handleOption(option);
            return;
        }
        Vector options = new Vector();
        options.addElement(new MenuItem(Strings.clearStorageLabel, new ShowOptionsAction(owner, 14)));
        options.addElement(new MenuItem(Strings.changeCodeLabel, new ShowOptionsAction(owner, 15)));
        Game.list.showList(options, 2);
    }
}
