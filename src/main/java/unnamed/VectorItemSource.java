/*
 * Serves list rows from a Vector of ImAccount entries, returning null for an index out of range or
 * an entry of another type.
 */
package unnamed;

import java.util.Vector;

public class VectorItemSource implements ItemSource
{
    protected Vector items;

    public VectorItemSource(Vector items)
    {
        this.items = items;
    }

    public ScreenItem getItem(int index)
    {
        try
        {
            ImAccount entry = (ImAccount)this.items.elementAt(index);

            // The box is checked when flag bit 64 is set; nickname nick and address addr give the
            // label nick(addr).
            return new LabeledCheckBox(0, 0, 19, (entry.flags & 64) > 0, new StringBuffer().append(entry.nickname).append("(").append(entry.address).append(")").toString(), false);
        }
        catch (Exception ex)
        {
        }

        return null;
    }

    public void reset()
    {
    }

    public Object getObject(int index)
    {
        try
        {
            return this.items.elementAt(index);
        }
        catch(Exception ex)
        {
        }

        return null;
    }

    public int getCount()
    {
        return items.size();
    }
}
