/*
 * Keeps a singleton stack of ScreenCall entries, top at the end of the Vector, with a per-screen
 * reference count so a screen pushed several times is shown only on its first push and released
 * only when its last entry pops. Emptying the stack, by pop or clearAll, resets CallbackRegistry.
 * pushScreen registers a screen with CallbackRegistry, pushes the returned call and shows the top
 * on a canvas.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class ScreenStack {

  static Vector stack = null;
  static Hashtable refCounts = null;
  private static ScreenStack instance = null;
   static boolean pending;
KeepAliveThread baseScreen=null;

  public static ScreenStack getInstance(){
    if (instance == null) instance = new ScreenStack();
    return instance;
  }

  private ScreenStack() {
    stack = new Vector();
    refCounts = new Hashtable();
  }

  public void push(ScreenCall call) {
    stack.addElement(call);
    if (refCounts.containsKey(call.screen) == true) {
     // If exists, increment the reference count
    refCounts.put(call.screen,new Integer(((Integer) refCounts.get(call.screen)).intValue() + 1));    
    }
    else {
           // If doesn't already exist, show it..
           call.screen.show(call.mode, call.param);
    refCounts.put(call.screen, new Integer(1));                
    }
}

  /**
   * Pop will only call release when the reference count reaches 0.
   * Otherwise it is just decremented.
   **/
  public void pop(int reason) {
      ScreenCall call = (ScreenCall) stack.elementAt(stack.size() - 1);
      // Example: pushing screen A twice gives count 2 with one show; the first pop drops it to 1,
      // the second removes the count and calls release(reason). Popping an empty stack throws.
      if(refCounts.get(call.screen) == null || ((Integer) refCounts.get(call.screen)).intValue() == 1) {
          refCounts.remove(call.screen);
          call.screen.release(reason);
      } else {
          refCounts.put(call.screen,new Integer(((Integer) refCounts.get(call.screen)).intValue() - 1));

      }
      stack.removeElementAt(stack.size() - 1);

      if (stack.size() == 0) {
        CallbackRegistry.getInstance().reset();
      }
  }

  public void clearAll() {
    refCounts.clear();    
    for (int i = 0; i < stack.size(); i++) {
      ScreenCall call = (ScreenCall) stack.elementAt(i);

      call.screen.release(4);
    }

    CallbackRegistry.getInstance().reset();
    stack.removeAllElements();

  }

  public void showOn(GestureCanvas canvas) {
    if (stack.size() > 0) {
      ScreenCall top = (ScreenCall) stack.elementAt(stack.size() - 1);

      // setScreen locks the top screen's form and rebuilds the canvas items from it.
      canvas.setScreen(top.screen.getForm());
    }
  }

  /**
   *
   * Peek the top of the stack
   **/
  public ScreenCall peek() {
    if (stack.size() > 0) {
      return (ScreenCall) stack.elementAt(stack.size() - 1);
    }
    return null;
  }

  public void updateTop(ScreenCall call) {
    ScreenCall top = (ScreenCall) stack.elementAt(stack.size() - 1);
    // Only the param of call is used; the current top screen is shown again with mode 3.
    top.screen.show(3, call.param);
  }

    public void pushScreen( Screen next, Object data, int mode, GestureCanvas canvas) {
         int handle = CallbackRegistry.getInstance().registerWithData(next, data, mode);

        ScreenStack.getInstance().push(
            CallbackRegistry.getInstance().getCallback(handle));

        ScreenStack.getInstance().showOn(canvas);
    }


    public void pushScreen( Screen next, int mode, GestureCanvas canvas) {
          int handle = CallbackRegistry.getInstance().registerWithData(next, null, mode);

           ScreenStack.getInstance().push(
               CallbackRegistry.getInstance().getCallback(handle));

           ScreenStack.getInstance().showOn(canvas);
       }
    
}
