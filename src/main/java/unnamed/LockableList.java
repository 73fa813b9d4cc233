package unnamed;

import java.util.Vector;

/**
 * Items may be added only while unlocked and read out only while locked; either call in the wrong
 * state throws IllegalStateException.
 */
public class LockableList {
  public static String lockedMessage = "This item is locked and uneditable";
  public static String unlockedMessage = "List is either unlocked or empty. A list must be locked before it can be used.";
  private int selectedIndex = -1;
  Vector items = new Vector();
  boolean locked = false;
  ScreenItem[] snapshot;
  public void unlock(){
    locked = false;
  }
  public void lock(){
    locked = true;
  }
  /**
   * Each call copies the current items into a new array and keeps it as snapshot.
   */
  public ScreenItem[] toArray(){
    if (!locked){
      throw new IllegalStateException(unlockedMessage);
    }
    //create a snapshot
    ScreenItem[] output = new ScreenItem[items.size()];
    for (int i = 0; i < items.size(); i++){
      output[i] = (ScreenItem)items.elementAt(i);
    }
    snapshot = output;
    return snapshot;
  }

  public void add(ScreenItem item){
    if (locked){
      throw new IllegalStateException(lockedMessage);
    }

    items.addElement(item);
  }
}
