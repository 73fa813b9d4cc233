/*
 * Runs a user search through the session and serves the results to a list ten at a time. At most
 * two pages are held: pageItems and, after it, spareItems; getItem reads both through one index
 * and, past their end, asks for the following page. onResult fills the first empty slot or slides
 * the window forward by making spareItems the current page, while reset moves it one page back.
 * Once two pages are held, pageIndex is the page number of the later one, and getPageOffset
 * returns the result offset of the earlier one.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.util.Vector;

/**
 * Pages through the results of a user search, ten results at a time.
 */
public class ContactSearch extends ContactStoreList implements Callback {
    String searchText;
    Vector pageItems = null;
    Vector spareItems = null;
    private int pageIndex = 0;
    /**
     * Set by reset so the next result selects the last row of the reloaded earlier page.
     */
    boolean goingBack = false;
    /**
     * Stops getItem from sending a second next-page request before the first returns.
     */
    boolean nextPending = false;
    public int totalResults;
    int listHeight;
    Label titleLabel;
    SmoothScrollList listView;
    public ContactSearch() {
        super(null);
        pageItems = new Vector();
        spareItems = new Vector();
    }
    /**
     * Must be called before getItem or reset, since it sets the text, label and view they use; it
     * requests the page at pageIndex, which is 0 for a new object.
     */
    public void search(SmoothScrollList listView,Label titleLabel,String searchText) {
        this.searchText=searchText;
        this.titleLabel = titleLabel;
        this.listView=listView;
        AppInstanceId request = BraveLioMIDlet.session.search(this,this.searchText.trim(),pageIndex * 10, 10);
        titleLabel.track(request);
    }
    public ScreenItem getItem(int index) {
        if (index >= 0 && index < pageItems.size())
            return createItem((EncodedKey)pageItems.elementAt(index));
        else if (index < pageItems.size() + spareItems.size())
            return createItem((EncodedKey)spareItems.elementAt(index - pageItems.size()));
        // A total of 0 means no count has arrived, so fetching goes on. Example: with 25 results
        // and pageIndex 1, (1+1)*10 = 20 is below 25, so offset 20 is requested; at pageIndex 2,
        // 30 >= 25 and nothing more is asked.
        if (nextPending || this.totalResults!=0 && (pageIndex + 1) * 10 >= this.totalResults)
            return null;
        nextPending = true;
        AppInstanceId request = BraveLioMIDlet.session.search(this,this.searchText.trim(),(pageIndex+1) * 10, 10);
        titleLabel.track(request);
        // The row is not available yet; the view gets it after onResult reloads.
        return null;

    }
    public ScreenItem createItem(EncodedKey key)
    {
        String pale = "no name";
        int smiley = -1;
        int commandId = 12;
        ContactRecord2 record=(ContactRecord2)key;

        // Type 2 records get icon 1, every other type gets no icon (-1).
        String handle=record.displayName;
        switch ( record.type )
        {
            case 2: smiley = 1;
        } 
        // Rows are one default-font line high; listHeight keeps the last value used.
        listHeight = Fonts.defaultFont.getHeight();
        ListRow row=new ListRow(0,0,230,listHeight, commandId, handle, smiley);
        row.setIndent(1);
        return row;
    }
    public Object getObject(int index) {
        if (index >= 0 && index < pageItems.size())
            return (EncodedKey)pageItems.elementAt(index);
        else if (index < pageItems.size() + spareItems.size())
            return (EncodedKey) spareItems.elementAt(index - pageItems.size());
        return null;    
    }
    public void setQuery(SearchField query) {
    }
    /**
     * Reports the server's total, not the number held, so the view can index past the loaded rows
     * and trigger page requests.
     */
    public int getCount() {
        return totalResults;
    }
    public void onResult(Object result) {
        titleLabel.setBusy(false);
        nextPending = false;
        // The result is a Vector with the total count as an Integer at 0 and the page's records as
        // a StoredObject array at 1.
        totalResults=((Integer)((Vector)result).elementAt(0)).intValue();
        if (totalResults == 0) {
            // No matches: two screens are popped and the user is offered a manual add through the
            // yes/no commands 13 and 14.
            ScreenStack.getInstance().pop(2);
            ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
            titleLabel.setBusy(false);
            TextRenderer.showDialog("Sorry, we couldn't find any tt users that match your entry. Add them manually?","add contact", BraveLioMIDlet.yesNoChoice, 13, 14, 2, false);
        } else {
            BraveLioMIDlet.searchContactScreen.searchingLabel.setText(ChoiceLabels.replacePlaceholder("We've found %1 chatbox users", 1, null, totalResults));
            BraveLioMIDlet.searchContactScreen.resultList.setY(MainCanvas.topBarHeight+8+BraveLioMIDlet.searchContactScreen.searchingLabel.getHeight2());
            BraveLioMIDlet.searchContactScreen.resultList.layoutItems();
        // Only one scroll bar is pushed, however many pages arrive.
        if (!(((BaseCanvas)BraveLioMIDlet.canvas).top() instanceof ScrollBar))
            ((BaseCanvas)BraveLioMIDlet.canvas).push(new ScrollBar(229,MainCanvas.topBarHeight+8+BraveLioMIDlet.searchContactScreen.searchingLabel.getHeight2(),6,165,listView));
            
        Vector items = new Vector();
        StoredObject[] newitems=(StoredObject[])((Vector)result).elementAt(1);
        for (int i = 0; i < newitems.length; i++) {
            items.addElement(newitems[i]);
        }

        // First page, or the earlier page reloaded by reset.
        if (pageItems.size() == 0) {
            for (int i = 0; i < items.size(); i++)
                pageItems.addElement(items.elementAt(i));
            if (goingBack){
                listView.setSelectedIndex(pageItems.size()-1);
                goingBack = false;
            }
            listView.reload();
            listView.layoutItems();
        }
        else if (spareItems.size() == 0) {
            for (int i = 0; i < items.size(); i++)
                spareItems.addElement(items.elementAt(i));
            pageIndex ++;

            listView.setSelectedIndex(listView.getCount() + 1);
            listView.reload();
            listView.layoutItems();
        }
        else {
            // Third page onward drops the earlier page. Example: holding pages 1 and 2 (pageIndex
            // 2), a reply for page 3 leaves pages 2 and 3 and pageIndex 3.
            pageIndex ++;

            pageItems = spareItems;
            spareItems = new Vector();
            for (int i = 0; i < items.size(); i++)
                spareItems.addElement(items.elementAt(i));
            
            listView.setSelectedIndex(listView.getCount() - items.size() + 1);
            listView.reload();
            listView.layoutItems();
        }
        }
    }
    public void onError(byte errorCode, String errorMessage) {
        titleLabel.setBusy(false);
        nextPending = false;
        ScreenStack.getInstance().pop(2);
        ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
        titleLabel.setBusy(false);
        TextRenderer.showDialog("Sorry, we are having trouble finding users right now. Add them manually?","add contact", BraveLioMIDlet.yesNoChoice, 13, 14, 2, false);
    }
    /**
     * Moves the window one page back by fetching the page before pageItems. With pageIndex 2
     * (pages 1 and 2 held) it becomes 1, page 1 moves to spareItems and offset 0 is requested; at
     * pageIndex 1 the earliest page is already held, so the decrement is undone.
     */
    public void reset() {
        if (pageIndex <= 0)
            return;

        pageIndex--;
        if (pageIndex <= 0) {
            pageIndex++;
            return;
        }
        spareItems = pageItems;
        pageItems = new Vector();
        AppInstanceId request = BraveLioMIDlet.session.search(this,this.searchText.trim(),(pageIndex-1) * 10, 10);
        titleLabel.track(request);
        goingBack = true;
    }
    public int getPageOffset() {
        // Example: pageIndex 3 gives (3-1)*10 = 20, the first result in pageItems; pageIndex 0 and
        // 1 both give 0.
        return (pageIndex > 0 ? pageIndex - 1 : 0) * 10;
    }
}
