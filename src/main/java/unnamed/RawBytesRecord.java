/*
 * Record that writes its payload, empty by default, through a TaggedWriter using the fixed code 5.
 */
package unnamed;

import java.io.IOException;

public class RawBytesRecord extends TaggedRecord {

    public byte[] payload = new byte[0];

    public static final RawBytesRecord INSTANCE = new RawBytesRecord();

    @Override
    public void writeTo(TaggedWriter writer) throws IOException {
        writer.writeEncoded(5, payload);
    }

}
