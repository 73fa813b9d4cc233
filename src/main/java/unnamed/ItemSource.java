package unnamed;

/**
 * Supplies list rows by index. The implementations here return null from getItem past the end.
 */
public interface ItemSource
{
    ScreenItem getItem(int index);

    int getCount();

    Object getObject(int index);

    void reset();
}
