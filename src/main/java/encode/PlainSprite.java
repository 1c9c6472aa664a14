/*
 * Concrete SpriteBase subclass that adds nothing but an empty constructor.
 */
package encode;

public final class PlainSprite extends SpriteBase {
    public PlainSprite() {
    }
}
