/*
 * Declares a single getCount accessor for implementing types to supply.
 */
package unnamed;

public interface Countable
{
    public abstract int getCount();
}
