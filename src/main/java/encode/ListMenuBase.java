/*
 * Abstract subclass of Scale that declares no members of its own.
 */
package encode;

public abstract class ListMenuBase extends Scale {
}
