package encode;

final class ActionTrigger
		implements Action
{

	private final ScrollText owner;

	ActionTrigger(SelectionMenu menu, ScrollText owner)
	{
		this.owner = owner;
	}

	public final void perform()
	{
		Navigator.getInstance().navigate(this.owner.pauseTicks, CityScene.selectedPlayer != null ? CityScene.selectedPlayer.posX : -1);
	}
}
