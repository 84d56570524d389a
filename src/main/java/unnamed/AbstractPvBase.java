/*
 * Abstract class that adds no members to AbstractPvBase_Parent.
 */
package unnamed;

public abstract class AbstractPvBase extends AbstractPvBase_Parent {}
