/*
 * Action that calls showInventory on the RoomEditor it was built with.
 */
package encode;

final class ForwardingListener implements Action {
    private RoomEditor owner;
    ForwardingListener(RoomEditor owner) { this.owner = owner; }
    public final void perform() { owner.showInventory(); }
}
