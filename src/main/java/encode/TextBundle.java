/*
 * Plain holder for a primary text, a secondary text and a hint.
 */
package encode;

public final class TextBundle
{

    public TextBundle()
    {
    }

    public String primaryText;
    public String secondaryText;
    public String hint;
}
