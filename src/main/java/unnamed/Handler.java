/*
 * Declares reset plus receive, select and batch send, which may throw IOException.
 */
package unnamed;

import java.io.IOException;

public interface Handler {

    void reset();
     void receive() throws IOException;
    void sendBatch(int ordinal, RequestQueue caller) throws IOException;
    public void select(int ordinal) throws IOException;
}
