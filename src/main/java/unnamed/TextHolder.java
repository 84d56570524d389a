/*
 * Holds one public, mutable string that getText returns unchanged, including null.
 */
package unnamed;

public class TextHolder
{
    public String text;

    public TextHolder(String text) {
        this.text = text;
    }

    public String getText()
    {
        return this.text;
    }
}
