/*
 * Turns an indexed record store into an item source, where subclasses build one screen item per
 * stored record and the count comes from the store's type count.
 */
package unnamed;

public abstract class AbstractRecordAdapter implements ItemSource
{

    protected IndexedRecordStore store = null;
    String name = null;

    public ScreenItem getItem(int index)
    {
        try
        {
            // Any exception from the store lookup or from createItem is swallowed, so callers must
            // expect null, for example for an index past the end.
            return createItem(store.getAt(index));
        } catch (Exception e)
        {
            return null;
        }
    }

    public abstract ScreenItem createItem(EncodedKey record);

    protected AbstractRecordAdapter(IndexedRecordStore store)
    {
        this.store = store;
    }

    public int getCount()
    {
        return store.getTypeCount();
    }

    public abstract void reset();

    public abstract Object getObject(int index);
}
