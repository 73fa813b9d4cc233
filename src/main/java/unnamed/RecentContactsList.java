/*
 * Lists the records of type 6 found in the range 1 to Long.MAX_VALUE of a contact store, with the
 * count capped at 10 and both lookups refusing indexes above 10.
 */
package unnamed;

public class RecentContactsList extends ContactStoreList
{
    int cursor = 0;

    public RecentContactsList(IndexedRecordStore store)
    {
        super(store);
    }

    public ScreenItem getItem(int index)
    {
        // Indexes above 10 return null without touching the store.
        if (index > 10)
        {
            return null;
        }
        try
        {
            // cursor holds the last requested index and is stepped back when the lookup throws.
            cursor = index;
           
            ScreenItem item  = createItem(store.findItem((byte)6, 1, Long.MAX_VALUE, index));           
            // Clears bit 0x4000 of the row's count and uses the rest as its indent.
            if (item instanceof ListRow)
            {
                ((ListRow)item).setIndent(((ListRow)item).getCount() & ~(0x4000));
            }
            return item;

        } catch (Exception e)
        {
            cursor--;
            return null;
        }
    }

    public Object getObject(int index)
    {
        if (index > 10)
        {
            return null;
        }
        try
        {
            return store.findItem((byte)6, 1, Long.MAX_VALUE, index);

        } catch (Exception e)
        {
            return null;
        }
    }

    public int getCount()
    {
        int count = store.countInRange((byte)6, 1, Long.MAX_VALUE);
        if (count > 10 )
            return 10;
        return count;

    }

}
