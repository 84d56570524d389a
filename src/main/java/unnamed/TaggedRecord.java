package unnamed;

import java.io.IOException;

/**
 * A record that writes itself as tagged values.
 */
public abstract class TaggedRecord {
    public abstract void writeTo(TaggedWriter writer) throws IOException;
}
