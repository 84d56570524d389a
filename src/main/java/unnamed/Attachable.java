/*
 * Marker interface that extends Attachment and adds no members.
 */
package unnamed;

public interface Attachable extends Attachment
{
}
