package unnamed;

import java.io.InputStream;

public class ByteBufferStream extends InputStream {
	private byte[] buffer;
	private int position;
	
	public void setBuffer(byte[] buffer){
		this.buffer = buffer;
		this.position = 0;
	}
	
	public int getPosition(){
		return position;
	}
	
	public synchronized void setPosition(int position){
		this.position = position;
	}

	public synchronized int read() {
		// Returns -1 with no buffer or at the end; otherwise the byte as 0 to 255, never negative.
		if (buffer == null || position >= buffer.length)return -1;
		else return 0xff&buffer[position++];
	}
}
