/*
 * A TypedObject that also reports a target class through getTargetClass.
 */
package unnamed;

public interface ClassSupplier extends TypedObject
{
    Class getTargetClass();
}
