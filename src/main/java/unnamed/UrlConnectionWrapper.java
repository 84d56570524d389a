/*
 * Adapts a java.net URLConnection to the Connection interface, and DefaultConnectionFactory
 * creates one wrapper per URL string. The constructor opens the connection but does not connect
 * it; execute connects, and the header and stream methods act on that same connection. Operations
 * that need HTTP check for HttpURLConnection and report 0 or false otherwise.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * Http url connection Wrapper
 */
public class UrlConnectionWrapper implements Connection {
    public URLConnection connection;

    public UrlConnectionWrapper(String url, Proxy proxy) throws IOException {
        // A malformed URL string fails here with MalformedURLException, which is an IOException.
        this(new URL(url), proxy);
    }

    public UrlConnectionWrapper(URL url, Proxy proxy) throws IOException {
        connection = url.openConnection();
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return connection.getInputStream();
    }


    @Override
    public Map getHeaderFields() {
        return connection.getHeaderFields();
    }

    @Override
    public boolean setIfModifiedSince(String url, long date) {
        // Always returns false and leaves the connection unchanged.
        return false;
    }

    @Override
    public int getResponseCode() throws IOException {
        // Connections that are not HTTP, such as file or jar URLs, report 0.
        int code = 0;
        if (connection instanceof HttpURLConnection) {
            code = ((HttpURLConnection) connection).getResponseCode();
        }
        return code;
    }

    @Override
    public void setRequestHeader(String field, String value) {
        // addRequestProperty appends values, so setting the same field twice sends both values.
        connection.addRequestProperty(field, value);
    }

    @Override
    public void execute() throws IOException {
        connection.connect();
    }

    @Override
    public String getHeaderField(String name) {
        return connection.getHeaderField(name);
    }

    @Override
    public void closeInputStream() {
        // Failures to close are ignored, so callers get no signal.
        try {
            connection.getInputStream().close();
        } catch (IOException e) {
            // ignored
        }
    }

    @Override
    public boolean trySetRequestMethod(String method) throws ProtocolException {
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).setRequestMethod(method);
            return true;
        }
        return false;
    }

    @Override
    public Map getRequestProperties() {
        return connection.getRequestProperties();
    }

    /**
     * Connection options; not used when the connection is opened.
     */
    public static abstract class Proxy {
    }

    public static class DefaultConnectionFactory implements Components.ConnectionFactory {

        public DefaultConnectionFactory() {
            this(null);
        }

        public DefaultConnectionFactory(Proxy proxy) {
        }

        @Override
        public Connection createConnection(String url) throws IOException {
            // Each call builds a fresh wrapper and passes a null proxy.
            return new UrlConnectionWrapper(url, null);
        }
    }
}
