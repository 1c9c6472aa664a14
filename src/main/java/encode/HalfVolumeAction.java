/*
 * Saves the settings with the value 50 first, and only then runs the wrapped action.
 */
package encode;

final class HalfVolumeAction
    implements Action
{

    HalfVolumeAction(MusicPlayer track, Action action)
    {
        inner = action;
    }

    public final void perform()
    {
        SettingsMenu.getInstance().saveSettings(50);
        inner.perform();
    }

    private final Action inner;
}
