/*
 * Base effect whose update and paint hooks do nothing until a subclass overrides them.
 */
package encode;

import javax.microedition.lcdui.Graphics;

public class Effect
{
  public void update() {}
  
  public void paint(Graphics g) {}
}
