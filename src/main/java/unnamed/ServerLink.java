/*
 * Links the outgoing RequestQueue to a MessageService listener. Send and request methods wrap
 * arguments in Packets and enqueue them, while handle, route and dispatch methods turn incoming
 * replies into listener calls or Callback results. Replies are matched through TimedCallbacks,
 * either by AppInstanceId key (request, uploadBytes, handleBatch) or by five single slots paired
 * as first timestamp/count, second state/login, third query/reply, fourth list/result and fifth
 * sign-up/identity. Per-type revisions in Configuration rise as records arrive and are reported
 * back by sendMetric.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

public class ServerLink
{
	public MessageService listener = null;
	public ConnectionWorker session = null;
	public RequestQueue sender;
	private static ServerLink instance = null;
	/**
	 * Maps each IM account with a sign-in in progress or held to its credential array; the session
	 * stays in slow mode while the map is non-empty.
	 */
	public Hashtable pendingSends;
	private boolean syncDisabled;
	private boolean localMode;

	protected ServerLink(MessageService listener) {
		this.listener = listener;
		pendingSends = new Hashtable();
		sender = RequestQueue.getInstance();
		localMode = false;
		syncDisabled = false;
	}
	
	/**
	 * Creates the single instance on first use; every call replaces the listener, so the latest
	 * caller receives all events.
	 */
	public static ServerLink getInstance(MessageService listener)
	{
		if (instance == null)
			instance = new ServerLink(listener);
		instance.listener = listener;
		return instance;
	}

	/**
	 * True only when a session exists and its worker reports it acknowledged; hasSession only
	 * checks that a session exists.
	 */
	public boolean isActive()
	{
		if (session == null)
			return false;
		return session.isAcknowledged();
	}
	
	public boolean hasSession()
	{
		if (session == null)
			return false;
		return true;
	}
	
	/**
	 * The first call resets localMode and syncDisabled and starts a worker, while later calls ask
	 * the existing worker to retry at once. If the worker cannot be built, session is left null
	 * before the exception propagates.
	 */
	public void connect() throws RecordStoreException
	{
		try
		{
			if (session == null) { 
				localMode = false;
				syncDisabled = false;				
				session = new ConnectionWorker(this, sender);				
			} else {
				session.forceRetryNow();
			}
		}
		catch (RecordStoreException e)
		{
			session = null;
			throw e;
		}
	}
	
	public void disconnect()
	{
		localMode = false;
		syncDisabled = false;
		if (session != null)
		{
			// Code -126 and the closing text are dispatched through TimedCallbacks before
			// shutdown. Being negative, -126 takes the connect-failure branch of
			// LoginScreen.onError.
			TimedCallbacks.dispatchAndClear((byte) -126, "Connection closed");
			session.shutdown();
			session = null;
		}
	}
	
	/**
	 * After disconnecting, the queue is processed (a record store failure is ignored) and every
	 * registered callback is dropped.
	 */
	public void resetConnection()
	{
		disconnect();
		try {
			sender.processQueue();
		} catch (RecordStoreException e) {
		}
		TimedCallbacks.clearAll();
	}

	/**
	 * The handler is registered under a fresh key with a 180000 ms (3 minute) timeout before the
	 * packet is queued. The returned key is what handleBatch later matches.
	 */
	public AppInstanceId request(byte kind, int start, int length, byte[] args, Callback cb) throws IOException {
		AppInstanceId id = IdGenerator.newKey();
		TimedCallbacks.register(id, cb, 180000L);
		sender.enqueue(Packet.request(id, kind, start, length, args));
		return id;
	}

	public void sendQuery(String mime, short width, short height, Callback cb) throws IOException {
		TimedCallbacks.setThirdHandler(cb, 180000L);
		sender.enqueue(Packet.query(mime, width, height));
	}

	/**
	 * Status 0 gives the handler a Vector of [data, attachment]; any other status goes to onError.
	 * A reply with no pending query is dropped.
	 */
	public void deliverReply(byte status, String reason, String data, ImageRecord attachment) {
		
		Callback thirdHandler = TimedCallbacks.getThirdHandler();
		if (thirdHandler != null) {
			TimedCallbacks.clearThirdHandler();
			if (status == 0) {
				Vector resultVector = new Vector();
				resultVector.addElement(data);
				resultVector.addElement(attachment);
				thirdHandler.onResult(resultVector);
			} else {
				thirdHandler.onError(status, reason);
			}
		}
	}

	public void onStatusChange(byte status, AppInstanceId info, byte errorCode, byte presence, String message) {
		
	}


	public void dispatchEvent(AppInstanceId recipient, String sender, 
			String data, byte event) {
		// Events 3 and 4 both publish the data; other events are ignored.
		switch (event) {
			case 3:
				listener.publish(data, recipient);
				break;
			case 4:
				listener.publish(data, recipient);
				break;
		}
	}

	public void sendEvent(AppInstanceId recipientId, String recipientAddr,
			String text, byte eventType) throws IOException {
		sender.enqueue(Packet.event(recipientId, recipientAddr, text, eventType));
	}

	public void routeMessage(AppInstanceId senderId, byte messageType, String data1,
			String data2, String data3, String data4, byte messageFlag) {
		
		// Types 1, 3, 6 and 7 update a buddy, and types 2, 4 and 5 publish data2; other types are
		// dropped.
		switch(messageType) {
			case 1:
			case 3:
			case 6:
			case 7:
				listener.updateBuddy(senderId, data2, data3, data4, messageType, messageFlag);
				break;
			case 2:
			case 4:
			case 5:
				listener.publish(data2, senderId);
				break;
		}
	}

	public void handleImDisconnect(AppInstanceId account, byte code, String text) {
		pendingSends.remove(account);
		listener.onImDisconnect(account, code, text);
	}

	public void sendImSignIn(AppInstanceId account, String user,
			String pass, String nick, String level, String memberId,
			String alias) throws IOException {
		// Requires a live session: without connect, the setSlowMode call throws a
		// NullPointerException.
		pendingSends.put(account, new String[] {user, pass, nick, level, memberId, alias});
		session.setSlowMode(true);
		sender.enqueue(Packet.imSignIn(account, user, pass, nick, level, memberId, alias));
	}

	public void handleImSignIn(AppInstanceId account, byte code,
			String text) {
		// A failed sign-in drops its credentials and keeps slow mode only while other accounts
		// remain; a successful one keeps its entry.
		if (code != 0) {
			pendingSends.remove(account);
			session.setSlowMode(!pendingSends.isEmpty());
		}	
		listener.onImSignIn(account, code, text);
		
	}
	
	public void sendImSignOut(AppInstanceId account) throws IOException
	{
		pendingSends.remove(account);
		session.setSlowMode(!pendingSends.isEmpty());
		sender.enqueue(Packet.imSignOut(account));
	}

	public void routeAction(AppInstanceId senderId, String senderHandle,
			byte messageType, String content) {
		// Non-empty content is delivered as a chat message before type 2 or 3 sets presence on or
		// off.
		if (content.length() > 0)
			listener.onChatMessage(senderHandle, senderId, content);
		switch(messageType) {
			case 2:
				listener.setPresenceFor(true, senderHandle, senderId);
				break;
			case 3:
				listener.setPresenceFor(false, senderHandle, senderId);
				break;
			default:
				break;
		}
	}

	public void sendAction(AppInstanceId account, String handle,
			byte type, String text) throws IOException {
		sender.enqueue(Packet.action(account, handle, type, text));	
	}

	public void forwardAction(AppInstanceId senderId, String memberName, byte permissionLevel,
			String senderAlias) {
		 listener.onContactRequest(senderId, memberName, permissionLevel, senderAlias);		
	}

	public void sendStatus(AppInstanceId batchId, byte errorCode, String errorMsg) throws IOException {
		sender.enqueue(Packet.status(batchId, errorCode, errorMsg));
	}
	
	public void handleBatch(AppInstanceId id, byte flags, byte status, String errMessage,
										int count, int arrivalScore, StoredObject[] records) {
		// The key is unregistered even when no handler is found. On success the handler receives a
		// Vector of [Integer count, records].
		Callback h = TimedCallbacks.findHandler(id);
		TimedCallbacks.unregister(id);
		if (h == null)
			return;
		if (status != 0) {
			h.onError(status, errMessage);
		} else {
			Vector resobj = new Vector();
			resobj.addElement(new Integer(count));
			resobj.addElement(records);
			h.onResult(resobj);
		}		
	}

	public AppInstanceId uploadBytes(byte category, int previewWidth,
			int previewHeight, byte[] payload, Callback uploadHandler)
			throws IOException {
		// Uploads wait 60000 ms, a third of the timeout used elsewhere.
		AppInstanceId uploadId = IdGenerator.newKey();
		sender.enqueue(Packet.upload(uploadId, category, previewWidth, previewHeight, payload.length, payload));
		TimedCallbacks.register(uploadId, uploadHandler, 60000L);
		return uploadId;
	}
	
	/**
	 * Routes each incoming record by type and raises the matching Configuration revision to the
	 * highest seen. Any exception silently ends handling of that record, so later steps in the
	 * same branch, such as a revision save, are skipped.
	 */
	public void dispatch(StoredObject obj) {
		try {
			if (obj instanceof ContactEntry2) {
				ContactEntry2 contactEntry2 = (ContactEntry2) obj;
				if (contactEntry2.revision > Configuration.getInstance().contactsRevision) {
					Configuration.getInstance().contactsRevision = contactEntry2.revision;
					Configuration.save();
				}
				// Bit 1 is checked before bit 0x10, so status 0x11 removes the contact rather than
				// adding it as pending.
				if ((contactEntry2.status & 1) != 0)
					listener.removeContact(contactEntry2);
				else if ((contactEntry2.status & 0x10) != 0)
					listener.addPending(contactEntry2);
				else
					listener.updateContact(contactEntry2);
				
			} else if (obj instanceof GroupMembership) {
				// Membership records lead to no action either way.
				if ((((GroupMembership) obj).status & 1) == 0)
					return;
			} else if (obj instanceof BatchMessage) {
				BatchMessage batch = (BatchMessage) obj;
				for (int k = 0; k < batch.messages.length; k++) {
					Message m = batch.messages[k];
					// The revision is checked inside the message loop, so an empty batch never
					// raises it.
					if (batch.revision > Configuration.getInstance().messagesRevision) {
						Configuration.getInstance().messagesRevision = batch.revision;
						Configuration.save();
					}
					// The local id is rebuilt from the three fields that handleLoginResult and
					// handleIdentity fill from the server-assigned id.
					AppInstanceId localId = new AppInstanceId(
							Configuration.getInstance().sampleRate, 
							Configuration.getInstance().sampleDepth, 
							Configuration.getInstance().startTime);
					boolean fromMe = m.header.senderOid.matches(localId);
					listener.storeMessage(m.header.messageType, m.header.senderDisplayName,
							m.header.senderOid, m.header.senderObjectType, m.body,
							m.title, m.attachments, m.header.repliedTo, m.header.status,
							batch.payload, m.header.timeSent, m.header.replyType, 
							m.header.recipients, fromMe, batch.batchId);
				}
			} else if (obj instanceof StatusMessage) {
				StatusMessage statusMessage = (StatusMessage) obj;
				ContactEntry2 contact = (ContactEntry2) listener.contactStore.findEntry(statusMessage.payload);
				// Presence 1 saves the contact found by payload; any other value updates it.
				if (statusMessage.presence == 1)
					listener.saveContact(contact);
				else
					listener.updateContact(contact);
				
			} else if (obj instanceof QuestionnaireRecord) {
				listener.addHelpItemSafe((QuestionnaireRecord) obj);
				if (obj.revision > Configuration.getInstance().helpRevision) {
					Configuration.getInstance().helpRevision = obj.revision;
					Configuration.save();
				}
			} else if (obj instanceof UserProfile) {
				if (obj.revision > Configuration.getInstance().profileRevision)
				{
					Configuration.getInstance().profileRevision = obj.revision;
					Configuration.save();
				}
				listener.saveProfile((UserProfile)obj, false);
			} else if (obj instanceof BlogAccount) {
				// Here a clear bit 1 means removal, the opposite of the contact check above.
				if ((((BlogAccount) obj).status & 1) == 0)
					listener.removeBlog((BlogAccount) obj);
				else
					listener.updateBlog((BlogAccount) obj);
				if (obj.revision > Configuration.getInstance().blogsRevision)
				{
					Configuration.getInstance().blogsRevision = obj.revision;
					Configuration.save();
				}
			}
		} catch (Exception e) {
			
		}
		
	}

	public void send(StoredObject obj) throws IOException {
		sender.enqueue(Packet.wrap(obj));
		
	}

	public void requestTimestamp(int objType, long serverTime,
			Callback readyHandler) throws IOException {
		
		// With sync disabled, the handler gets Byte 0 at once and nothing is sent. Debug logging
		// stretches the wait from 180000 ms to 9999999 ms, about 2.8 hours.
		if (syncDisabled) {
			readyHandler.onResult(new Byte((byte) 0));
		} else {
			long timeout = 180000L;
			if (Configuration.getInstance().debugLogging)
				timeout = 9999999L;
			TimedCallbacks.setFirstHandler(readyHandler, timeout);
			sender.enqueue(Packet.timestamp(objType, serverTime));
		}
	}

	public void handleCount(byte errorCode, String errorMsg,
					long replayWindow, int sessionPrefix, byte objType) {
		Callback firstHandler = TimedCallbacks.getFirstHandler();
		if (firstHandler != null) {
			TimedCallbacks.clearFirstHandler();
			if (errorCode != 0)
				firstHandler.onError(errorCode, errorMsg);
			else
				firstHandler.onResult(new Byte(objType));
			// The session prefix and the connect time (in seconds) are stored even after an error
			// reply, but Configuration is not saved here.
			IdGenerator.sessionPrefix = sessionPrefix;
			Configuration.getInstance().sessionPrefix = sessionPrefix;
			Configuration.getInstance().lastConnectTime = (int) (System.currentTimeMillis()/1000);
		}
	}

	public void sendSignUp(String user, String pass, String mobile,
			String email, Callback submitHandler) throws IOException {		
		TimedCallbacks.setFifthHandler(submitHandler, 180000L);
		sender.enqueue(Packet.signUp(user, pass, mobile, email));
	}
	
	public void handleIdentity(byte resultCode, String detail,
			AppInstanceId serverId) {
		Callback fifthHandler = TimedCallbacks.getFifthHandler();
		if (fifthHandler != null) {
			TimedCallbacks.clearFifthHandler();
			if (resultCode != 0) {
				fifthHandler.onError(resultCode, detail);
			}
			else
			{
				// Success stores the server id in the fields dispatch uses to recognise the user's
				// own messages.
				Configuration.getInstance().sampleRate = serverId.appId;
				Configuration.getInstance().sampleDepth = serverId.instId;
				Configuration.getInstance().startTime = serverId.oId;
				Configuration.save();
				fifthHandler.onResult(null);
			}
		}	
	}

	public void onEventEmpty(byte command, AppInstanceId targetId, int eventId, byte flags) {	
		
	}

	public void sendSimple(byte command, AppInstanceId targetId, byte status) throws IOException {
		sender.enqueue(Packet.simple(command, targetId, 0L, status));		
	}
	
	public void sendMetric(byte metric, byte status) throws IOException {
		long value = 0;
		// Metrics 2 and 27 share the messages revision; any unlisted metric, such as 5, is sent
		// with value 0.
		switch (metric) {
		case 3:
			value = Configuration.getInstance().contactsRevision;
			break;
		case 15:
			value = Configuration.getInstance().helpRevision;
			break;
		case 19:
			value = Configuration.getInstance().blogsRevision;
			break;
		case 14:
			value = Configuration.getInstance().profileRevision;
			break;
		case 2:
		case 27:
			value = Configuration.getInstance().messagesRevision;
			break;
		}
		sender.enqueue(Packet.metric(metric, status, value));
	}

	public void notifyError(byte reasonCode, String reason, String objectReference) {
		listener.onStatusChanged(reasonCode, reason, objectReference);
	}

	public void requestList(String username, String authToken,
			Callback callback) throws IOException {
		TimedCallbacks.setFourthHandler(callback, 180000L);
		sender.enqueue(Packet.list(username, authToken));
	}
	
	public void handleResult(byte status, String message) {
		Callback fourthHandler = TimedCallbacks.getFourthHandler();
		if (fourthHandler != null) {
			TimedCallbacks.clearFourthHandler();
			if (status != 0) {
				fourthHandler.onError(status, message);
			} else {
				fourthHandler.onResult(null);
			}
		}
	}

	public void notifyCode(int level) {
		listener.setUnreadCount(level);
		
	}

	public void handleLoginResult(byte resultCode, String message,
			AppInstanceId userId, byte accessLevel) throws IOException {
		boolean success = false;
		Callback second = TimedCallbacks.getSecondHandler();
		// The second slot is cleared before the result code is checked.
		if (second != null) {
			TimedCallbacks.clearSecondHandler();
		}
		if (resultCode != 0) {
			if (second != null) {
				second.onError(resultCode, message);
			}
		} else {
			success = true;
			// The handler receives the result before the user id and the secure flag (access level
			// 1) are saved. With no handler they are not saved at all, although the metric
			// requests below are still sent.
			if (second != null) {
				second.onResult(new Byte(accessLevel));
				Configuration.getInstance().sampleRate = userId.appId;
				Configuration.getInstance().sampleDepth = userId.instId;
				Configuration.getInstance().startTime = userId.oId;
				Configuration.getInstance().secure = 
					(accessLevel == 1);
			
				Configuration.save();
			}
		}
		if (success) {
			// request the stored sync positions for each record type
			sendMetric((byte) 3, (byte) 1);
			sendMetric((byte) 2, (byte) 1);
			sendMetric((byte) 19, (byte) 1);
			sendMetric((byte) 14, (byte) 1);
			sendMetric((byte) 15, (byte) 1);
			if (Configuration.getInstance().notifications) {
				sendMetric((byte) 5, (byte) 1);
			}
		}
	}
	
	public void setStamp(long accessId, int instanceId) {
		Configuration.getInstance().instanceId = instanceId;
		Configuration.getInstance().accessId = accessId;
		Configuration.save();
	}

	public void requestState(String username, String password,
			Callback sessionHandler) throws IOException {
		// In localMode no packet is sent; the handler gets 1 or 0 from the saved secure flag.
		if (localMode)
			sessionHandler.onResult(new Byte(
					(byte) (Configuration.getInstance().secure ? 1 : 0)));
		else {
			TimedCallbacks.setSecondHandler(sessionHandler, 180000L);
			sender.enqueue(Packet.create(username, password));
		}
	}
}
