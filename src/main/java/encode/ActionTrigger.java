/*
 * Runs a navigation when performed: asks the shared navigator to go to the event's target, passing
 * the selected player's x position, or -1 when none is selected.
 */
package encode;

final class ActionTrigger
		implements Action
{

	private final ScrollText event;

	ActionTrigger(SelectionMenu menu, ScrollText event)
	{
		this.event = event;
	}

	public final void perform()
	{
		Navigator.getInstance().navigate(this.event.target, CityScene.selectedPlayer != null ? CityScene.selectedPlayer.posX : -1);
	}
}
