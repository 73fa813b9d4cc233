package unnamed;

import java.io.IOException;

public interface Handler {

    void reset();
     void close2() throws IOException;
    void selectWith(int ordinal, RequestQueue caller) throws IOException;
    public void select(int ordinal) throws IOException;
}
