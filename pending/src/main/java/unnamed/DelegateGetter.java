package unnamed;

/**
 * A property whose value can also be read through its delegate for a given receiver.
 */
public interface DelegateGetter extends ReflectProperty, Function1 {
    public interface Getter extends ReflectProperty.Getter, Function1 {}
    /**
     * Returns the delegate of this property for the given object.
     */
    public Object getDelegate(Object receiver);

    DelegateGetter.Getter getGetter();
}
