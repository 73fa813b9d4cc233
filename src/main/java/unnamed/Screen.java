package unnamed;

/**
 * show builds a screen's content, getForm gives it and handleCommand takes its commands. release
 * lets them go.
 */
public abstract class Screen
{
    public abstract void show(int mode, Object param);

    public abstract void release(int reason);

    public abstract LockableList getForm();

    public abstract void handleCommand(int command);
}
