package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.util.Hashtable;

/**
 * A special record adapter for lists of messages.
 */
public class MessageList extends AbstractRecordAdapter {

	/** The index of the currently highlighted item. */
	public int selection = -1;

	/** When set, filter to just the sent messages */
	private boolean sentOnly;

	/** When set, filter to just the drafts */
	private boolean draftsOnly;

	/** Items which are actively selected, keyed by payload */
	Hashtable selected = null;

	/** Pages in thread items beyond those held in the local store */
	private ItemSaver itemCache;

	/** The view mode */
	int viewType = 0;

	/** The current thread key, if any */
	AppInstanceId threadKey;

	/** Status label, also asked whether a load is in progress */
	Label statusLabel;

    /** The overlay bound to each created row, if any */
    private ScreenItem overlay;

    boolean groupMode = false;

	/** For filtering purposes  */
	private long threadId = -1;
	/**
	 * Constructs a wrapper for a record store.
	 *
	 * @param store the basic item store to adapt
	 */
	public MessageList(IndexedRecordStore store, int viewType, Label status) {
		super(store);

		selected = new Hashtable();
		this.viewType = viewType;
		this.statusLabel = status;
		itemCache = new ItemSaver(status);
		SelectionRow.clearSelections();
	}

	public void setView(AnimatedList view) {
        itemCache.setView( view);
    }



	/**
	 * @param index the index of the item in the list
	 * @return the created screen item
	 */
	public ScreenItem getItem( int index) {

		EncodedKey en = (EncodedKey) getObject( index);
		if(en == null) {
			return null;
		}
		return createItem( en);
	}

    /**
     * A Message is first copied into an Envelope. Rows whose payload is in selected show the body
     * and subject; other rows show a shortened header.
     */
    public ScreenItem createItem(EncodedKey en) {

        Envelope msg = null;
        if(en instanceof Message) {
			Message m = (Message) en;
			msg = new Envelope( 0,0,0);
			msg.subject = m.body;
            msg.sender = new ContactRecord2(m.header.senderObjectType,m.header.senderOid,m.header.senderDisplayName);
            msg.attachments = m.attachments;
			msg.timestamp = m.header.timeSent;
            msg.payload = m.payload;
			msg.body = m.title;
		}
		else msg = (Envelope) en;
		String baseChar = "";
		String recips = "";

		if (groupMode) {
			if (sentOnly) {
				// One recipient of target type 1 or 3, or several recipients, puts the same glyph
				// before the recipient text.
				if (msg.recipients.length == 1) {
					if (msg.recipients[0].targetType == 1) baseChar = "~18~";
					if (msg.recipients[0].targetType == 3) baseChar = "~18~";
				}
				else if (msg.recipients.length > 1) {
					baseChar = "~18~";
				}
			}
			recips = statusFor(msg.sender.type, (byte) -1, msg.sender.oid);
            recips += msg.sender.displayName;

        }
		else {
			// If this throws, baseChar stays empty.
			try {
				if (msg.recipients.length == 1) {
					if (msg.recipients[0].targetType == 1) baseChar = "~18~";
					if (msg.recipients[0].targetType == 3) baseChar = "~18~";
				}
				else if (msg.recipients.length > 1) {
					baseChar = "~18~";
				}
			}
			catch (Exception ex) {

			}

			// Flag 1 starts the recipient text with a glyph, and the names are appended after it.
			if (msg.flags == 1) recips = "~18~";
			if (msg.recipients.length > 0) {
				for (int i = 0; i < msg.recipients.length; i++) {
					recips += statusFor(msg.recipients[i].targetType,
												   msg.recipients[i].deliveryMethod,
												   msg.recipients[i].targetOid);
					recips += msg.recipients[i].displayName;

				}
			}
			else {
				recips = "(no recipient)";
			}
		}

		String status = "";
		if(msg.read) {
			status = "~17~";
		}

		ScreenItem item;
		// selected is keyed by payload, the same key toggleSelection uses.
		if(selected.containsKey(((TimedRecord)msg).payload)) {
			// Expanded row: show the body along with the subject
			String bodyCon = msg.subject;

			if(msg.body != null && msg.body.length() > 0) {
				bodyCon = msg.body + ": --- --- " + msg.subject;
			}

			if(bodyCon == null || bodyCon.length() == 0) {
				bodyCon = "(no message)";
			}
			// The size is shown in whole kilobytes, rounded down: 2047 bytes shows as "1k".
			if(msg.attachments.length > 0) {
				 bodyCon += " --- + ~25~ (" +
							(msg.attachments[0].size / 1024) + "k)";
			}
			// 220 is the row width; the header is shortened to the same width.
			item = new SelectionRow(0, 0, 220, bodyCon ,
				"~31~" + baseChar +  recips, status + TimeFormat.format(msg.timestamp * 1000L),viewType);

			if(msg.attachments.length > 0) {
				((SelectionRow) item).setMenuFlags(75);
			} else {
				((SelectionRow) item).setMenuFlags(67);
			}
		}
		else {

			String hdr = null;
			if(msg.body.length() > 0) {
				hdr = TextUtil.ellipsize(msg.body + ":",Fonts.defaultFont,220);
			}

			baseChar += recips;
			item = new SelectionRow(0, 0, 220, hdr ,
				"~30~" + baseChar,status + TimeFormat.format(msg.timestamp * 1000L),viewType);

			if(msg.attachments.length > 0) {
				((SelectionRow) item).setMenuFlags(77);
			} else {
				((SelectionRow) item).setMenuFlags(69);
			}
		}

		if(msg.read) {
		((SelectionRow)item).setMenuFlags(((SelectionRow)item).getCount()  | 32);
		} else {
			((SelectionRow)item).setMenuFlags(((SelectionRow)item).getCount()  | 16);
		}

        // Do on-view rules.
        if(!(en instanceof Message) && groupMode && (msg.type & 4) == 0) {
			// Setting bit 4 first means the store updates below run only the first time the row is
			// built. If they fail, the error is only printed and the bit stays set.
			msg.type |= 4;
            try {
                BraveLioMIDlet.session.inbox.addOrMerge(msg);
                BraveLioMIDlet.session.updateMessage(msg);

                // A missing thread entry gives a null here; the resulting exception is caught
                // below.
                PersistentRecord pr = (PersistentRecord)  BraveLioMIDlet.session.threadStore.findEntry(msg.oid);
                pr.flags = 0;
                BraveLioMIDlet.session.threadStore.addOrMerge(pr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(overlay != null) {
            ((SelectionRow)item).bind(overlay,((TimedRecord)msg).payload);
        }

        return item;
    }

	/**
	 * Picks the status glyph for a recipient, from its delivery flags or,
	 * failing those, from its kind and the matching contact's state.
	 */
	private String statusFor(int type, byte flags, AppInstanceId oid) {
		ContactEntry2 contact = null;
		String glyph;
		if (flags == 4) {
			glyph = "~11~";
		} else if (flags == 2) {
			glyph = "~12~";
		} else {
			switch (type) {
				case 1:
					try {
						contact = (ContactEntry2) BraveLioMIDlet.session.contactStore.findEntry(oid);
					} catch (Exception ex) {
					}
					if (contact != null && contact.status == 3) {
						glyph = "~10~";
						break;
					}
					glyph = "~8~";
					break;
				case 2:
					{
						ContactEntry2 member;
						try {
							// The member is found by the oid hash, used as both range bounds, at
							// index 0.
							member = (ContactEntry2) BraveLioMIDlet.session.contactStore.findItem((byte) 7,
									oid.computeHash(), oid.computeHash(), 0);
						} catch (Exception ex) {
							member = null;
						}
						if (member == null) {
							glyph = "~1~";
							break;
						}
						// Watched and unwatched members each get one of two glyphs, chosen by
						// status bit 8.
						if (BraveLioMIDlet.session.isWatching(member.payload)) {
							if ((member.status & 8) > 0) {
								glyph = "~2~";
								break;
							}
							glyph = "~0~";
							break;
						}
						if ((member.status & 8) > 0) {
							glyph = "~3~";
							break;
						}
						glyph = "~1~";
						break;
					}
				case 3:
					glyph = "~10~";
					break;
				default:
					glyph = "~13~";
					break;
			}
		}
		return glyph;
	}


	/**
	 * Allows us to switch the display mode display.
	 */
	public void setSentMode() {
		// Sent and draft modes exclude each other, and a thread filter set with setThread
		// overrides both.
		sentOnly = true;
		draftsOnly = false;
	}

	public void setDraftMode() {
		sentOnly = false;
		draftsOnly = true;
	}

    public void setGroupMode() {
        groupMode = true;
    }

	/**
	 * Retrieves an item from the list view, loading it from the thread
	 * if necessary.
	 *
	 * @param index the index of the item in the list
	 *
	 * @return the item in question
	 */
    public Object getObject( int index) {

        // In thread mode, indices below the local count come from the store, and indices below the
        // thread's rank come from the page cache. A null result means the item is not available
        // yet.
        if(index < 0) {
            return null;
        }

		try {
			if (threadId > -1) {
				if (index < store.countInRange((byte) 2, threadId, threadId)) {
					return store.findItem((byte) 2,
										  threadId, threadId,
										  index);
				}
				else {
					PersistentRecord forSizePr = (PersistentRecord) BraveLioMIDlet.session.threadStore.findEntry(threadKey);

					if (index < forSizePr.rank) {
						if (itemCache.isCached(index)) {
							return itemCache.getCached(index);
						}
						else {
							// A page load starts only while the status label is not busy.
							// Otherwise no load starts and null is returned.
							if (!statusLabel.isBusy()) {
								// Starts loading the page holding this index
								itemCache.getCached(index);
								return null;
							}
						}
					}
					else return null;

				}
			}
			else if (sentOnly) {
				// The sent and draft ranges start at 1, while the default list starts at 0.
				return store.findItem((byte) 3,
					  1, Long.MAX_VALUE,
					  index);
			}
			else if (draftsOnly) {
				  return store.findItem((byte) 4,
					  1, Long.MAX_VALUE,
					  index);

			  }
			else {
			  return store.findItem((byte) 5,
					  0, Long.MAX_VALUE,
					  index);
			}
		}
		catch (Exception ex) {
			return null;
		}
        return null;
	}

    public void reset() {

    }

	/**
	 * @return the number of messages in this list
	 */
    public int getCount() {
		int val = 0;


		// In thread mode the count is the thread entry's rank. If that lookup throws, including
		// for a missing entry, only the locally stored count is used.
		if (threadId > -1) {
			try {
				PersistentRecord forSizePr = (PersistentRecord) BraveLioMIDlet.session.threadStore.findEntry(threadKey);
				return forSizePr.rank;
			}

			catch (Exception ex) {
				val = store.countInRange((byte) 2, threadId, threadId);
			}

		}
		else if (sentOnly) {
			val = store.countInRange((byte) 3,1, Long.MAX_VALUE);
		}
		else if (draftsOnly) {
			val = store.countInRange((byte) 4,1, Long.MAX_VALUE);
		}
		else {
			val = store.countInRange((byte) 5, 0, Long.MAX_VALUE);
		}
		return val;
    }


	/**
	 *  Toggle this item as selected.
	 */
	public boolean toggleSelection(int index) {

		// Returns the new state: true when the item is now selected, false when it was deselected
		// or could not be keyed.
		EncodedKey en = (EncodedKey) getObject( index);
		if(en == null) {
			return false;
		}

		//How's it keyed
		AppInstanceId key = null;
		if(en instanceof Envelope) {
			key = ((Envelope) en).payload;
		} else if (en instanceof Message) {
			key = ((Message) en).payload;
		} else {
			return false;
		}

		// Flip it
		if(selected.containsKey(key)) {
			selected.remove(key);
			return false;
		} else {
			selected.put(key,en);
			return true;
		}
	}

    /**
     * Restricts the list to the given thread.
     */
	public void setThread(AppInstanceId threadKey) {
		this.threadKey = threadKey;
		// A negative hash leaves the list unfiltered, since the filters test threadId > -1.
		this.threadId = threadKey.computeHash();

		itemCache.setContact(threadKey);
	}

    public void setOverlay(ScreenItem si) {
        overlay = si;
    }
}
