/*
 * Carries packets over one socket. The constructor opens it and wraps its input in a PacketReader;
 * sendBatch writes a payload built by a RequestQueue; receive reads a packet when bytes are
 * waiting and hands it to the listener. reset closes everything and nulls the fields, after which
 * sendBatch and receive throw IOException. Both directions add their byte counts to the same two
 * Configuration counters.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.rms.RecordStoreException;

/**
 * The socket class
 *
 */
public class Transport implements Handler {

	private SocketConnection socket;
	private OutputStream output;
	private PacketReader input;
	private boolean firstPacket;
	private int sequence;
	private ConnectionWorker listener;

	public Transport(ConnectionWorker listener, String defaultHost, int port,
			int sessionPrefix) throws IOException {
		this.listener = listener;
		firstPacket = true;
		socket = (SocketConnection) Connector.open("socket://"
				+ defaultHost + ":" + port);
		input = new PacketReader(new TimeoutInputStream(socket
				.openInputStream(), 30000L));
		output = socket.openOutputStream();
	}

	/**
	 * Close the socket connection.
	 *
	 */
	public void reset() {
		try {
			// Each close sits in its own try, so a failure in one still lets the others run, and
			// errors are dropped.
			if (output != null) output.close();
		} catch (IOException e) {}
		
		try {
			if (input != null) input.close();
		} catch (IOException e) {}
		
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {}
		
		socket = null;
		output = null;
		input = null;
	}

	/**
	 * Build and send packet.
	 */
	public void select(int code) throws IOException {
		Packet packet;
		packet = Packet.create(code);
		packet.encode();

		output.write(packet.toBytes());
		output.flush();
	}

	/**
	 * Builds a packet from the request queue and sends it to the host.
	 */
	public void sendBatch(int code, RequestQueue requestQueue)
			throws IOException {
		if ( socket == null ) {
			throw new IOException( "closed" );
		}

		byte[] bytes;
		try {
			bytes = requestQueue.buildPayload(listener, sequence, firstPacket, code);
		} catch (RecordStoreException e) {
			throw new IOException("RecordStoreException: " + e.getMessage());
		}

		// Only the first batch after construction is built with firstPacket true. The flag is
		// cleared once the payload exists, before the write.
		firstPacket = false;
		output.write(bytes);
		output.flush();
		
		// Both counters grow by every byte sent here and every byte received in receive.
		Configuration.getInstance().sessionId += (long) bytes.length;
		Configuration.getInstance().lastSyncTime += (long) bytes.length;
	}
	
	/**
	 * Reads a packet if one is available and passes it on to the listener.
	 */
		public void receive() throws IOException{
			if ( socket == null ) {
				throw new IOException( "Connection closed when calling com.hotxt.hmp.connection.SocketImplementation.update" );						
			}
			
			// Checking available first keeps receive from blocking, so it can be polled; when
			// nothing is waiting it returns without effect.
			if ( input.available() > 0 )
			{
				// Parse the incoming packet
				Packet packet = input.readPacket();

				// Count the received bytes
				Configuration.getInstance().sessionId += (long) packet.toBytes().length;
				Configuration.getInstance().lastSyncTime += (long) packet.toBytes().length;

				
				// Pass the packet on to the listener
				try {
					listener.handleMessage( packet  );
				} catch (RecordStoreException e) {
					// A RecordStoreException from the listener is rethrown as IOException, so
					// callers handle one exception type.
					throw new IOException( "RecordStoreException (" 
							+ e.getMessage() + ") thrown in com.hotxt.hmp.connection.SocketImplementation.update" );						
				}
				
				// Yields after each handled packet so other threads get to run between polls.
				Thread.yield();
			}
	}

}
