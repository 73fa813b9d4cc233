package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads one frame at a time: the 9-byte header, then the body whose length is in bytes 5..8. */
public class PacketReader extends DataInputStream {

    public PacketReader(InputStream in) {
        super(in);
    }

    /**
     * Blocks until a whole frame arrives. A stream that ends early throws EOFException from
     * readFully.
     */
    public Packet readPacket() throws IOException {
        byte[] header = new byte[9];
        readFully(header);
        // Masking each byte stops sign extension from corrupting the length.
        int len = ((header[5] & 0xFF) << 24) | ((header[6] & 0xFF) << 16) | ((header[7] & 0xFF) << 8) | (header[8] & 0xFF);
        byte[] frame = new byte[9 + len];
        System.arraycopy(header, 0, frame, 0, 9);
        readFully(frame, 9, len);
        return Packet.fromBytes(frame);
    }
}
