package encode;

/**
 * Adds no fields or behaviour to SpriteBase.
 */
public final class PlainScreen extends SpriteBase {
    public PlainScreen() {
    }
}
