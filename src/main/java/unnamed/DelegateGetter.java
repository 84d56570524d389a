package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.KProperty;

/**
 * A property whose value can also be read through its delegate for a given receiver.
 */
public interface DelegateGetter extends KProperty, Function1 {
    public interface Getter extends KProperty.Getter, Function1 {}
    /**
     * Returns the delegate of this property for the given object.
     */
    public Object getDelegate(Object receiver);

    DelegateGetter.Getter getGetter();
}
