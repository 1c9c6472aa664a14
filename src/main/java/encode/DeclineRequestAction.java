/*
 * Refuses the actor's request: it sends a negative reply with the actor's id and closes whichever
 * chat tab is selected when it runs.
 */
package encode;

final class DeclineRequestAction implements Action
{
    private final Actor target;
    
    DeclineRequestAction(final CityScene cityScene, final Actor target) {
        this.target = target;
    }
    
    @Override
    public final void perform() {
        final ChatTab panel = ChatPanel.getInstance().getPanel(ChatPanel.getInstance().selectedIndex);
        Network.getInstance().sendReply(this.target.id, false);
        ChatPanel.getInstance().removePanel(panel);
    }
}
