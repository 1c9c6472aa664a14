/*
 * Wraps another action and forwards each perform call to it unchanged.
 */
package encode;

final class DelegatingAction
		implements Action
{

	private final Action target;

	DelegatingAction(SelectionMenu menu, Action action)
	{
		this.target = action;
	}

	public final void perform()
	{
		this.target.perform();
	}
}
