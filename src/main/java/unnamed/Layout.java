/*
 * Exposes a layout's root ScreenItem plus its count, index and mode values.
 */
package unnamed;

public abstract interface Layout {
  public abstract ScreenItem getRoot();

  public abstract int getCount();

  public abstract int getIndex();

  public abstract int getMode();
}
