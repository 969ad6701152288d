/*
 * Offers one blocking call that returns the response body as a string, or null. It never throws,
 * so callers need only a null check.
 */
package global.secretapplockadvance;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL over HTTP with HttpURLConnection, so that the JVM's proxy settings apply.
 */
public class ServiceHandler {
    /**
     * Returns the response body, or null when the request fails or is not answered with 200.
     * GET (method 1) is the only method that callers use.
     */
    public String makeServiceCall(String url, int method) {
        try {
            // No request method is set, so the connection uses HttpURLConnection's default, GET.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // getResponseCode is the call that sends the request and waits for the reply, within
            // the 10-second limits set above.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, and the > 0 test stops the loop there.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The body is always decoded as UTF-8, whatever charset the response names.
            return body.toString("UTF-8");
        } catch (IOException e) {
            // Bad URLs, unknown hosts, refused connections and timeouts are all IOExceptions, so
            // each of them ends here as null.
            return null;
        }
    }
}
