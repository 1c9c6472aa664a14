/*
 * Accepts the actor's pending request. It refreshes the friend list if one is loaded, sends a
 * positive reply with the actor's id, closes the selected chat tab and shows a notice naming the
 * actor.
 */
package encode;

import encode.main.Game;

final class AcceptFriendAction implements Action
{
    private final Actor target;
    
    AcceptFriendAction(final CityScene cityScene, final Actor target) {
        this.target = target;
    }
    
    @Override
    public final void perform() {
        // The tab is read before the reply is sent, so the tab removed is whichever one is
        // selected when this runs.
        final ChatTab panel = ChatPanel.getInstance().getPanel(ChatPanel.getInstance().selectedIndex);
        if (FriendListScreen.friends != null) {
            FriendListScreen.getInstance();
            FriendListScreen.refresh();
        }
        Network.getInstance().sendReply(this.target.id, true);
        ChatPanel.getInstance().removePanel(panel);
        Game.showMessage(new StringBuffer(String.valueOf(Strings.noticePrefix)).append(Strings.noticeMiddle).append(this.target.name).append(".").toString());
    }
}
