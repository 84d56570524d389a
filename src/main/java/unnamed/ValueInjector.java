package unnamed;

import com.fasterxml.jackson.databind.deser.SettableAnyProperty;
import com.fasterxml.jackson.databind.deser.SettableBeanProperty;

import java.io.IOException;
import java.util.Map;

/**
 * Abstract helper class used to define injectors for properties
 * that are injectable.
 */
public abstract class ValueInjector {
    /**
     * Value to inject.
     */
    public final Object value;

    /**
     * Parent injector, if chaining injectors.
     */
    public final ValueInjector parent;

    /**
     * The parent is only stored here. None of the inject methods shown here read it.
     */
    public ValueInjector(ValueInjector p, Object v) {
        parent = p;
        value = v;
    }

    /**
     * Method for injecting appropriate value into target bean.
     *
     * @param target Bean instance to inject values into
     */
    public abstract void inject(Object target) throws IOException;

    /**
     * Injects the value through a bean property.
     */
    public static final class PropertyInjector extends ValueInjector {
        public final SettableBeanProperty property;

        /**
         * The id argument becomes the value that inject writes into the property.
         */
        public PropertyInjector(ValueInjector p, Object id, SettableBeanProperty prop) {
            super(p, id);
            property = prop;
        }

        @Override
        public void inject(Object target) throws IOException {
            property.set(target, value);
        }
    }

    /**
     * Injects the value through an any-setter under the given property name.
     */
    public static final class AnyPropertyInjector extends ValueInjector {
        public final SettableAnyProperty property;
        public final String propertyName;

        public AnyPropertyInjector(ValueInjector p, Object id, SettableAnyProperty prop, String propName) {
            super(p, id);
            property = prop;
            propertyName = propName;
        }

        @Override
        public void inject(Object target) throws IOException {
            // The any-setter receives the stored name together with the value.
            property.set(target, propertyName, value);
        }
    }

    /**
     * Puts the value into the target map under the given key.
     */
    public static final class MapInjector extends ValueInjector {

        public final Object key;


        public MapInjector(ValueInjector p, Object id, Object key) {
            super(p, id);

            this.key = key;

        }

        /**
         * The target must be a Map, or a ClassCastException is thrown. An existing entry under the
         * key is replaced.
         */
        @Override
        public void inject(Object target) {
            ((Map) target).put(key, value);
        }
    }
}
