package unnamed;

/** A menu that rebuilds its options before it is shown */
public interface ListProvider
{
    /**
     * Called before each display, so every option must be rebuilt here.
     */
    void refresh();
}
