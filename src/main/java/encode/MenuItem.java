/*
 * Menu entry holding display text and either an Action or a byte id. Activating it runs the action
 * or, if there is none, forwards the id to the current screen as a key press.
 */
package encode;

import encode.main.Game;

import javax.microedition.lcdui.Graphics;

public class MenuItem
{
	public String	text;
	public Action	action;
	public byte		id;

	
	public MenuItem(String text, Action action)
	{
		this.text = text;
		this.action = action;
	}
	
	public MenuItem(String text, int menuId)
	{
		this.text = text;
		this.id = (byte) menuId;
	}
	
	public final void activate()
	{
		if (action != null)
		{
			action.perform();
		}
		else
		{
			Game.currentScreen.onKeyPressed(id);
		}
	}
	
	public void onActivate()
	{
	}
	
	public void paint(Graphics g, int x, int y)
	{
		Game.font.drawString(g, text, x, y, 2);
	}
}
