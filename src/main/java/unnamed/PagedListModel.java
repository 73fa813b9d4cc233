/*
 * Shared paging model for result lists: bind or refresh calls the subclass's loadFirstPage, and
 * the view pulls rows through getItem, which calls loadNextPage past the held rows, while reset
 * calls loadPreviousPage. Two pages are held, items and then pendingItems; onResult fills
 * whichever is empty or slides the window forward, and pageNumber counts how far it has moved.
 * Each listView use in onResult and refresh is null-checked, so results can arrive before a view
 * is bound. Subclasses may override onLoaded and showErrors, or set showProgress, to change what
 * happens after results and errors.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.util.Vector;

/**
 * Provides paged access to query results.
 *
 * Subclasses load the pages; results arrive through onResults.
 */
 public abstract class PagedListModel implements Callback, ItemSource {
    Vector items = null;
    Vector pendingItems = null;
    protected int pageNumber = 0;
    /**
     * Set by reset so the reloaded earlier page selects its last row.
     */
    boolean reloadPending = false;
    /**
     * Keeps getItem from asking for another page while one is loading.
     */
    boolean nextPending = false;
    public int totalCount;
    /**
     * Rows per page, used in getItem's end-of-results test.
     */
    public int pageSize=8;
    Label titleLabel;
    SmoothScrollList listView;
    /**
     * When true, a load error also pops two screens.
     */
    protected boolean showProgress = true;
    public boolean autoLoad = true;
    public PagedListModel() {
        items = new Vector();
        pendingItems = new Vector();
    }
    /**
     * Binds the view and title label; if autoLoad is set, starts loading the first page.
     */
    public void bind(SmoothScrollList listView,Label titleLabel) {
        this.titleLabel = titleLabel;
        this.listView = listView;
        if (this.autoLoad) {
            titleLabel.setBusy(true);
            loadFirstPage();
        }
    }
    /**
     * Subclasses start loading the first page of results.
     */
    public abstract void loadFirstPage();
    public abstract void loadNextPage();
    public abstract void loadPreviousPage();
    /**
     * Called after a page has been retrieved and the list updated.
     */
    public void onLoaded() { }
    public boolean showErrors() {
        return true;
    }
    /**
     * Drops both held pages and starts again from page 0; titleLabel must already be set by bind.
     */
    public void refresh() {
        this.items = new Vector();
        this.pendingItems = new Vector();
        this.pageNumber = 0;
        titleLabel.setBusy(true);
        this.loadFirstPage();
        if (listView != null) {
            listView.reload();
        }
    }

    public ScreenItem getItem(int index) {
        if (index >= 0 && index < items.size())
            return createRow( ((EncodedKey)items.elementAt(index)) );
        else if (index < items.size() + pendingItems.size())
            return createRow( ((EncodedKey)pendingItems.elementAt(index - items.size())) );
        // No request without a bound label, before the first page, while one is pending, or once
        // the next page would start at or past totalCount. Example: pageSize 8, totalCount 20,
        // pageNumber 1: (1+1)*8 = 16 < 20, so one more page loads; at pageNumber 2, 24 >= 20 and
        // loading stops.
        if (titleLabel == null || nextPending || items.size() == 0 || totalCount!=0 && (pageNumber+1)*pageSize>=totalCount) {
            return null;
        }
        nextPending = true;
        titleLabel.setBusy(true);
        this.loadNextPage();
        return null;
    }
    /**
     * One-line row showing the record's display name; type 2 gets icon 0, other types -1.
     */
    public ScreenItem createRow( EncodedKey key ) {
        String pale = "no name";
        int smiley = -1;
        int commandId = 12;
        ContactRecord2 record=(ContactRecord2)key;

        String handle=record.displayName;
        switch ( record.type )
        {
            case 2: smiley = 0;
        }
        ListRow row=new ListRow(0,0,230,Fonts.defaultFont.getHeight(), commandId, handle, smiley);
        row.setIndent(1);
        return row;
    }
    public Object getObject(int index) {
        if (index >= 0 && index < items.size())
            return (EncodedKey)items.elementAt(index);
        else if (index < items.size() + pendingItems.size())
            return (EncodedKey)pendingItems.elementAt(index - items.size());
        return null;
    }
    public int getCount() {
        return totalCount;
    }
    public void onResult(Object result) {
        titleLabel.setBusy(false);
        nextPending = false;
        // The result is a Vector with the total as an Integer at 0 and the records as a
        // StoredObject array at 1.
        totalCount=((Integer)((Vector)result).elementAt(0)).intValue();
        StoredObject[] newitems=(StoredObject[])((Vector)result).elementAt(1);
        Vector pageitems = new Vector();
        for (int i=0;i<newitems.length;i++)
              pageitems.addElement(newitems[i]);
        // First page, or the earlier page reloaded by reset.
        if (items.size() == 0) {
            for (int i = 0; i < pageitems.size(); i++)
                items.addElement(pageitems.elementAt(i));
            if (reloadPending){
                if (listView != null)
                    listView.setSelectedIndex(items.size()-1);
                reloadPending = false;
            }
            if (listView != null) {
                listView.reload();
                listView.layoutItems();
            }
        }
        else if (pendingItems.size() == 0) {
            for (int i = 0; i < pageitems.size(); i++)
                pendingItems.addElement(pageitems.elementAt(i));
            pageNumber++;
            if (listView != null) {
                listView.setSelectedIndex(listView.getCount() + 1);
                listView.reload();
                listView.layoutItems();
            }
        }
        else {
            // Later pages drop the earliest held page, so at most two pages stay in memory.
            pageNumber++;
            items = pendingItems;
            pendingItems = new Vector();
            for (int i = 0; i < pageitems.size(); i++)
                pendingItems.addElement(pageitems.elementAt(i));
            if (listView != null) {
                listView.setSelectedIndex(listView.getCount() - pageitems.size() + 1);

                listView.reload();
                listView.layoutItems();
            }
        }
        // Runs after the lists have been updated, on each success path.
        this.onLoaded();
    }
    public void onError(byte errorCode, String errorMessage) {
      this.titleLabel.setBusy(false);
      nextPending = false;
        if (this.showProgress) {
            ScreenStack.getInstance().pop(2);
            ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
        }
        this.titleLabel.setBusy(false);

    if (this.showErrors()) {
                TextItem panel;
                // Centred: with a 16-pixel font the panel starts at x 8 and is 224 wide, leaving 8
                // pixels on each side.
                panel = new SlidingPanel(Fonts.defaultFont.getHeight()>>1,MainCanvas.cellSize,240-Fonts.defaultFont.getHeight(),MainCanvas.contentHeight,errorMessage,"Ooops...","",2);
                panel.setSoftKeys(BraveLioMIDlet.okChoice,0,0);
                ((BaseCanvas)BraveLioMIDlet.canvas).push(panel);
    }
    }
    /**
     * Moves back one page. With pageNumber 1 the earliest page is already held, so the decrement
     * is undone; otherwise the current page becomes pendingItems and loadPreviousPage refills
     * items.
     */
    public void reset() {
        if (pageNumber <= 0)
            return;

        pageNumber--;
        if (pageNumber <= 0) {
            pageNumber++;
            return;
        }
        this.titleLabel.setBusy(true);
        pendingItems = items;
        items = new Vector();
        this.loadPreviousPage();
        reloadPending = true;
    }
} /* end PagedListModel class */
