package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Caches a window of items by absolute index, loading pages on either side
 * of the cached range as needed.
 */
public abstract class PagedItemCache implements Callback {

	/**
	 * The cached window runs from firstIndex up to, but not including, lastIndex. Both start at
	 * Integer.MAX_VALUE, which marks an empty window.
	 */
	int firstIndex;
	int lastIndex;
	Hashtable cache = null;

	/** Unset by default, set from the loaded results */
	public int totalCount = -1;

	/** Number of items requested per load */
	public int pageSize = 8;


	/** For the callback.. */
	protected int loadMode = LOAD_FORWARD;


	/** Most items kept in the cache */
	int maxCached = 24;

	/** Direction of the pending load */
	private final static int LOAD_UP = 1;
	private final static int LOAD_FORWARD = 0;
	private final static int LOAD_DOWN = 2;


	public PagedItemCache() {
		cache = new Hashtable();
		firstIndex = Integer.MAX_VALUE;
		lastIndex = Integer.MAX_VALUE;
	}

	/**
	 * Loads the range around the given index.
	 * <p/>
	 * This supports forward and backward movement.
	 *
	 * @param rank the absolute index of an item
	 */
	public synchronized void moveTo(int rank) {

		// Special case, with the whole list cached, and it's blown past the end
		if(totalCount > -1 && rank >= totalCount && rank >= firstIndex && lastIndex > rank) {
			clear();
			return;
		}

		// A rank within one page past the end extends the window downward from lastIndex.
		if(rank >= lastIndex && rank - lastIndex < pageSize) {
			loadMode = LOAD_DOWN;
			loadRange(lastIndex,pageSize);
		} else if(rank < firstIndex && firstIndex - rank < pageSize) {
			loadMode = LOAD_UP;

			// The start is clamped at 0: with firstIndex 5 and pageSize 8, start -3 becomes 0 and
			// count becomes 5.
			int start = firstIndex - pageSize;
			int count = pageSize;
			if(start < 0) {
				count += start;
				start = 0;
			}
			loadRange(start,count);
		} else {
			// Any other jump drops the cache and restarts the window at rank.
			lastIndex = rank;
			firstIndex = rank;
			loadMode = LOAD_FORWARD;
			cache = new Hashtable();
			loadRange(firstIndex,pageSize);
		}
   }

	public abstract void loadRange( int start, int count);
	/** Called when the cached range has changed */
	public abstract void clear();

	/**
	 * Show error
	 */
	public abstract void showError(String text);

	/**
	 * Determine if the given index has been cached
	 *
	 * @param index the index of the item in the list
	 * @return if the item is cached
	 */
	public boolean isCached( int index) {
		return cache.containsKey(new Integer(index));
	}

	public Object getCached( int index) {
			if(cache.containsKey(new Integer(index))) {
				return cache.get(new Integer(index));
			}

			// On a miss, a load starts and null is returned; the caller must ask again once
			// results arrive.
			moveTo( index);

			return null;
		}

	/**
	 * Load the items delivered by the query, setting the indices
	 *
	 * @param results the total count followed by the loaded items
	 */
	public void onResult(Object results) {
		// The results hold the total count as an Integer at element 0 and the loaded items at
		// element 1.
		totalCount = ((Integer) ((Vector)results).elementAt(0)).intValue();
		StoredObject[] loaded = (StoredObject[])((Vector)results).elementAt(1);

		for(int i = 0; i < loaded.length; i++) {
			// Forward loads append at lastIndex and evict from the front. Upward loads walk the
			// array backwards, prepend before firstIndex and evict from the end. The cache never
			// grows past maxCached.
			if(loadMode == LOAD_DOWN || loadMode == LOAD_FORWARD) {
				bindItem( loaded[i],lastIndex);

				cache.put(new Integer(lastIndex++),loaded[i]);
				if(cache.size() > maxCached) {
					cache.remove(new Integer(firstIndex++));
				}

			} else {
				bindItem( loaded[loaded.length - 1 - i],firstIndex - 1);

				cache.put(new Integer(--firstIndex),loaded[loaded.length - 1 - i]);
				if(cache.size() > maxCached) {
					cache.remove(new Integer(--lastIndex));
				}			
			}

		}

		// clear serves as the notice that the cached range changed.
		clear();
	}

	/** Given a real object, map that object to this holder. */
	protected abstract void bindItem(Object item, int index);


	/**
	 * Show the error.
	 *
	 * @param seqId the associated sequence id
	 * @param text the error text
	 */
	public void onError(byte seqId, String text) {
		showError(text);
	}
}
