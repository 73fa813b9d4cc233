package unnamed;

/**
 * A row of labelled tabs, one of them selected.
 */
public abstract class AbstractTabBar extends ScreenItem {
   protected String[] labels;
   protected int selectedIndex;

   /**
    * labels is kept by reference, and selected is stored as given without being checked against
    * labels.
    */
   public AbstractTabBar(int x, int y, int width, int height, String[] labels, int selected) {
      setX(x);
      setY(y);
      setWidth(width);
      setHeight(height);
      this.labels = labels;
      this.selectedIndex = selected;
   }

   public void setSelectedIndex(int index) {
      this.selectedIndex = index;
   }
}
