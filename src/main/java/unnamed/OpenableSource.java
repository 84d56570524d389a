/*
 * Closable source that can also open an InputStream.
 */
package unnamed;

import java.io.InputStream;

public interface OpenableSource extends Sourced, Closable {
    InputStream openInputStream();
}
