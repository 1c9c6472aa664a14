package encode;

final class DelegatingAction
		implements Action
{

	private final Action target;

	DelegatingAction(SelectionMenu menu, Action t)
	{
		this.target = t;
	}

	public final void perform()
	{
		this.target.perform();
	}
}
