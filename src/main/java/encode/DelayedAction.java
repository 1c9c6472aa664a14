package encode;

final class DelayedAction
    implements Action
{

    DelayedAction(MusicPlayer track, Action action)
    {
        inner = action;
    }

    public final void perform()
    {
        // Settings are saved (50) before the wrapped action runs.
        SettingsMenu.getInstance().saveSettings(50);
        inner.perform();
    }

    private final Action inner;
}
