/*
 * Lets the user pick message recipients from a scrolling list with a filter field and a pop-up
 * command menu. show chooses the item source from selectMode: a ListItemFactory when set,
 * otherwise a RecipientList over the session's contact store that is wired to the search field.
 * The source feeds a SmoothScrollList, which is registered with the render thread together with
 * the SelectionMenu. handleCommand maps menu ids to actions: Done hands the shared params
 * Hashtable to the message composer and pops, while commands 17 and 31 re-push this screen through
 * the callback registry with the same params.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

public class AddRecipientsScreen extends Screen {
  LockableList menu;
  SelectionMenu list;
  SmoothScrollList canvas;
  SearchField filterField;
  ItemSource contentModel;
  Hashtable params;
  Label title;
  boolean selectMode;
  /**
   * These four arrays are parallel, with one entry per menu command. Select and Deselect share id
   * 18, so both act as a FIRE press on the current row.
   */
  static final int[] commandIds = {16, 18, 18, 19, 20, -3, 9};
  static final String[] commandLabels = {
    "Done", 
    "Select", 
    "Deselect", 
    "Select All", 
    "Deselect All", 
    "Help", 
    "Hide"};
  static final int[] commandTypes = {1, 2, 4, 8, 16, 1, 1};
  int[] commandPriorities = {-1, -1, -1, -1, -1, 9, 0};

  public AddRecipientsScreen() {
    this.menu = null;
    this.list = null;
    this.canvas = null;

    this.filterField = null;

    this.params = null;
    this.title = null;
    this.selectMode = false;
  }

  public void release(int mode) {
    BraveLioMIDlet.renderThread.remove(this.canvas);
    BraveLioMIDlet.renderThread.remove(this.list);
    this.list = null;
    this.canvas = null;

    this.filterField = null;

    this.menu = null;
    this.params = null;
    this.contentModel = null;
    this.title = null;
    this.selectMode = false;
  }

  public void show(int mode, Object params) {
    this.params = ((Hashtable)params);
    // selectMode is set only by command 31, so the next show on this instance builds the
    // factory-backed view.
    if (this.selectMode)
      this.contentModel = new ListItemFactory(this.params);
    else {
      this.contentModel = new RecipientList(BraveLioMIDlet.session.contactStore, this.params);
    }
    // When the configured cacheSize exceeds the store's type count, the list starts with every
    // recipient loaded, the same state Select All (command 19) sets.
    if ((this.contentModel instanceof RecipientList) && (Configuration.getInstance().cacheSize > BraveLioMIDlet.session.contactStore.getTypeCount()))
    {
      ((RecipientList)this.contentModel).setLoaded(true);
    }
    this.canvas = new SmoothScrollList(5, MainCanvas.topBarHeight + 8, 230, MainCanvas.contentHeight, 4, this.contentModel);
    this.canvas.setHighlightColor(13565852);
    BraveLioMIDlet.renderThread.add(this.canvas);

    this.menu = new LockableList();

    this.title = new Label("add recipients");
    this.menu.add(this.title);
    this.menu.add(this.canvas);

    // The menu is attached to the footer's Menu key (-2) and starts hidden and disabled until the
    // footer opens it.
    this.list = new SelectionMenu(commandIds, commandLabels, commandTypes, commandPriorities, BraveLioMIDlet.selectCancelChoice, this.canvas);

    FooterBar footer = new FooterBar("Menu", "Back", -2, 16);
    BraveLioMIDlet.renderThread.add(this.list);
    footer.setMenu(this.list);

    this.filterField = new SearchField(5, MainCanvas.contentHeight + 26, 15, "");
    // Only a RecipientList is filtered, so the search field is added to the form only in that
    // case.
    if ((this.contentModel instanceof RecipientList)) {
      ((RecipientList)this.contentModel).setQuery(this.filterField);
      this.filterField.setTarget(this.canvas);
    }

    this.menu.add(new ScrollBar(234, MainCanvas.topBarHeight + 15, 6, 165, this.canvas));

    this.menu.add(footer);

    if ((this.contentModel instanceof RecipientList))
      this.menu.add(this.filterField);
    this.menu.add(this.list);
    this.list.setVisible(false);
    this.list.setEnabled(false);

    this.canvas.layoutItems();
    this.canvas.layoutItems();
  }

  public LockableList getForm() {
    // In select mode every fetch of the form binds the factory to the current list and title.
    if (this.selectMode) {
      ((ListItemFactory)this.contentModel).bind(this.canvas, this.title);
    }
    return this.menu;
  }

  public void handleCommand(int c) {
    switch (c) {
    case 16:
      // The composer receives the same params Hashtable that this screen's selections were made
      // in.
      BraveLioMIDlet.messageComposer.updateBroadcastState(this.params);
      ScreenStack.getInstance().pop(1);
      ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
      break;
    case 17:
      int callbackId = CallbackRegistry.getInstance().registerWithData(BraveLioMIDlet.addRecipientsScreen, this.params, 1);
      ScreenStack.getInstance().pop(1);
      ScreenStack.getInstance().push(CallbackRegistry.getInstance().getCallback(callbackId));
      ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
      break;
    case 18:
      // Sends a FIRE game action to the list's root item, which acts like pressing the centre key
      // on the highlighted row.
      this.canvas.getRoot().handleKey(0, Canvas.FIRE, BraveLioMIDlet.canvas);
      break;
    case 19:
      ((RecipientList)this.contentModel).setLoaded(true);
      // After the loaded flag changes, reload and layoutItems rebuild the rows so the new state is
      // drawn.
      this.canvas.reload();
      this.canvas.layoutItems();
      break;
    case 20:
      ((RecipientList)this.contentModel).setLoaded(false);
      this.canvas.reload();
      this.canvas.layoutItems();
      break;
    case 31:
      callbackId = CallbackRegistry.getInstance().registerWithData(BraveLioMIDlet.addRecipientsScreen, this.params, 1);
      // The current entry is popped before a fresh callback entry carrying the same params is
      // pushed, so the stack depth stays the same.
      ScreenStack.getInstance().pop(1);
      this.selectMode = true;
      ScreenStack.getInstance().push(CallbackRegistry.getInstance().getCallback(callbackId));
      ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
    }
  }
}
