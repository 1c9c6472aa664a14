/*
 * Shared hub for server-driven menus. start installs a prompt action on the first call and shows a
 * notice on later ones; showMenu turns off any active list mode, refreshes, and shows one item per
 * string, each wired to a SelectMenuAction carrying type, section and its index.
 */
package encode;

import java.util.Vector;

public final class ServerMenu {

    public static boolean enabled;

    /**
     * Set by the first start call, so the prompt action is installed only once.
     */
    private boolean opened;

    public final void start() {
        if (!opened) {
            encode.main.Game.setAction(Strings.menuPrompt, new ReloadLevelsAction(this));
        } else {
            encode.main.Game.showNotice(Strings.menuNotice);
        }
        opened = true;
    }

    public final void showMenu(int type, byte section, String[] items, short[] icons) {
        if (encode.main.Game.list.active || encode.main.Game.list.horizontal) {
            encode.main.Game.list.active = false;
            encode.main.Game.list.horizontal = false;
        }
        encode.main.Game.refresh();
        Vector list = new Vector();
        for (int i = 0; i < items.length; i++) {
            list.addElement(new MenuItem(items[i], new SelectMenuAction(this, type, section, i)));
        }
        encode.main.Game.list.showIcons(list, 0, icons);
    }


    private static ServerMenu instance;

    /** The hub that receives the server's menus. */
    public static ServerMenu getInstance() {
        if (instance == null) {
            instance = new ServerMenu();
        }
        return instance;
    }
}
