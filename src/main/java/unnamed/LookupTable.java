/*
 * Holds a public array of names next to a public hashtable of values.
 */
package unnamed;

import java.util.Hashtable;

public class LookupTable
{
    public String[] names;
    public Hashtable values;
}
