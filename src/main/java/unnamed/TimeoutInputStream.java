/*
 * Wraps a stream so that reads are served from whole frames fetched under a deadline. read hands
 * out buffered bytes. When the buffer is used up, fillBuffer reads a 9-byte header and its body
 * under one deadline of timeoutMillis, then serves header and body together, so callers see the
 * source bytes unchanged. available and close go straight to the source, and available ignores
 * bytes already buffered.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class TimeoutInputStream extends InputStream {
  private final long timeoutMillis;
  private InputStream source;
  private byte[] buffer;
  private int bufferPos;

  public TimeoutInputStream(InputStream source, long timeoutMillis) {
    this.source = source;
    this.timeoutMillis = timeoutMillis;
    // An empty buffer makes the first read fetch a frame.
    this.buffer = new byte[0];
  }

  public int available() throws IOException {
    return source.available();
  }

  public void close() throws IOException {
    source.close();
  }

  public int read() throws IOException {
    if (bufferPos < buffer.length) {
      // The mask yields 0..255. read never returns -1, because an exhausted source ends in
      // EOFException once the deadline passes.
      return 0xFF & buffer[bufferPos++];
    }
    fillBuffer();
    return 0xFF & buffer[bufferPos++];
  }

  // Reads one frame: a 9-byte header whose last four bytes hold the body length, then the body.
  private void fillBuffer() throws IOException {
   long readUntil = System.currentTimeMillis() + timeoutMillis;
    byte[] header = new byte[9];
    readFully(source, header, readUntil);
    int streamLength = readLength(header);
    // A zero length, or a negative one when the top bit is set, leaves the frame as header only.
    if (streamLength > 0) {
      byte[] body = new byte[streamLength];
      readFully(source, body, readUntil);
      buffer = new byte[header.length + body.length];
      System.arraycopy(header, 0, buffer, 0, header.length);
      System.arraycopy(body, 0, buffer, header.length, body.length);
    }
    else {
      buffer = header;
    }
    bufferPos = 0;
  }

  private static void readFully(InputStream in, byte[] data, long readUntil) throws IOException {
    int bytesRead = 0;
    do {
      int byteCount = in.read(data, bytesRead, data.length - bytesRead);
      // -1 from the source means no data. The loop sleeps 100 ms and retries until the deadline,
      // while a count of 0 loops again at once.
      if (byteCount != -1) {
        bytesRead += byteCount;
        continue;
      }
      try {
        Thread.sleep(100L);
      } catch (InterruptedException e) {
      }
    } while ((bytesRead < data.length) && (System.currentTimeMillis() < readUntil));
    if (bytesRead < data.length) {
      // The message reports how far the read got, such as "Read 4 of 9" for a short header.
      throw new EOFException(
              "Read operation timed out in com.hotxt.hmp.connection.TimeoutInputStream.read (Read " + 
              bytesRead + " of " + data.length + " units of data)");
    }
  }

  private static final int readLength(byte[] sizeInfo) {
    // Reads header bytes 5..8 as a big-endian int, so 00 00 01 02 gives 258.
    return ((0xFF & sizeInfo[5]) << 24) | ((0xFF & sizeInfo[6]) << 16)
           | ((0xFF & sizeInfo[7]) << 8) | (0xFF & sizeInfo[8]);
  }
}
