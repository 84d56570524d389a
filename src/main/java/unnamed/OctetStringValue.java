package unnamed;

import java.io.IOException;

/**
 * A string ASN.1 primitive built from single-byte characters, encoded with tag 19.
 */
public class OctetStringValue
    extends Asn1Primitive implements Asn1Encodable
{
    public String text;

    /**
     * Basic constructor.
     * @param string the bytes making up the string.
     */
    public OctetStringValue(
        byte[]    string)
    {
        char[]      cs = new char[string.length];
        
        for (int i = 0; i != cs.length; i++)
        {
            // Masking maps each byte to 0–255, so byte -1 becomes char 255 rather than 0xFFFF.
            cs[i] = (char)(string[i] & 0xff);
        }
        
        this.text = new String(cs);
    }

    /**
     * Return the octets contained in this object, as a string.
     *
     * @return Asn1Octet string as a string.
     */
    @Override
    public String getString()
    {
        return text;
    }

    @Override
    public int hashCode()
    {
        // The hash comes from the same string that asn1Equals compares, so equal objects hash
        // alike.
        return this.getString().hashCode();
    }

    @Override
    public void encodeTo(TaggedWriter out) throws IOException
    {
        // Written under tag 19 as one byte per char.
        out.writeEncoded(19, getOctets());
    }

    @Override
    public boolean asn1Equals(
        Asn1Object  o)
    {
        if (!(o instanceof OctetStringValue))
        {
            return false;
        }

        OctetStringValue s = (OctetStringValue)o;

        return this.getString().equals(s.getString());
    }

    public byte[] getOctets() {
        char[] string = text.toCharArray();
        byte[] octets = new byte[string.length];
        for(int i = 0; i != string.length; i++)
        {
            // The cast keeps only the low 8 bits. Char 255 gives back byte -1, but a char like
            // 0x100 becomes 0.
            octets[i] = (byte) string[i];
        }
        return octets;
    }

    @Override
    public String toString()
    {
        return text;
    }
}
