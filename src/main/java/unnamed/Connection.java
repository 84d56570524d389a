/*
 * Abstracts one URL connection through request headers and method, execution, response code and
 * headers, and a body stream that closeInputStream releases.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.util.Map;

/**
 * One connection to a URL, as UrlConnectionWrapper gives it.
 */
public interface Connection {
    InputStream openInputStream() throws IOException;

    Map getHeaderFields();

    boolean setIfModifiedSince(String url, long date);

    int getResponseCode() throws IOException;

    void setRequestHeader(String field, String value);

    void execute() throws IOException;

    String getHeaderField(String name);

    void closeInputStream();

    boolean trySetRequestMethod(String method) throws ProtocolException;

    Map getRequestProperties();
}
