/*
 * Fetches the bytes at a URL over HTTP and caches them in a record store named after the URL's
 * last path segment. Later calls for that name return the stored copy without reading the network.
 * Failures surface as the original exception, thrown unchecked, and the stream and connection are
 * closed on every path.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class Downloader {

    public static byte[] download(String url) {
        HttpConnection connection = null;
        InputStream inputStream = null;
        try {
            // The connection is opened before the cache is checked, though only a cache miss reads
            // from it.
            connection = (HttpConnection) Connector.open(url);
            
            String fileName = null;
            // The name keeps its leading slash, so a URL ending in "/a.png" gives "/a.png"; with
            // no slash past index 0 it stays null.
            for(int i=url.length()-1;i>0;i--) {
                if(url.charAt(i)=='/') {
                    fileName = url.substring(i);
                    break;
                }
            }
            RecordStoreWrapper imgStore = new RecordStoreWrapper(fileName);
            byte[] data = imgStore.loadData();
            if(data == null) {
                inputStream = connection.openInputStream();
                long len = connection.getLength();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                long remaining = len;
                // A negative length means the size is unknown, so reading runs to end of stream;
                // otherwise it stops after the declared length or at an earlier end. Example: 2500
                // bytes reads at most 1024, 1024 and 452.
                while (len < 0 || remaining > 0) {
                    int toRead = (len < 0) ? buf.length : (int) Math.min(buf.length, remaining);
                    int n = inputStream.read(buf, 0, toRead);
                    if (n < 0) {
                        break;
                    }
                    out.write(buf, 0, n);
                    remaining -= n;
                }
                data = out.toByteArray();
                imgStore.saveData(data);
            }
            return data;
        } catch (Throwable ex) {
            // Generic erasure lets checked exceptions pass without a throws clause.
            throw Downloader.<RuntimeException>rethrow(ex);
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (connection != null) connection.close();
            } catch (IOException e) {
            }
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
