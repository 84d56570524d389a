package unnamed;

import com.fasterxml.jackson.annotation.JacksonInject;
import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.PropertyName;
import com.fasterxml.jackson.databind.introspect.BeanPropertyDefinition;
import com.fasterxml.jackson.databind.introspect.AnnotatedParameter;
import com.fasterxml.jackson.databind.introspect.AnnotatedWithParams;

/**
 * Simple container class to help with {@link AnnotatedWithParams} introspection.
 */
public final class CreatorParameters
{
    /**
     * Per-parameter information of a creator.
     */
    public static final class ParameterInfo
    {
        /**
         * The annotated parameter itself
         */
        public final AnnotatedParameter parameter;

        /**
         * Backing property, if known; null if not.
         */
        public final BeanPropertyDefinition property;

        /**
         * Injection information for the parameter, if it is injectable; null if not.
         */
        public final JacksonInject.Value injectable;

        public ParameterInfo(AnnotatedParameter param, BeanPropertyDefinition prop,
                JacksonInject.Value inject) {
            parameter = param;
            property = prop;
            injectable = inject;
        }
    }

    /**
     * Annotation introspector used for introspection
     */
    public final AnnotationIntrospector introspector;

    /**
     * The underlying creator being introspected
     */
    public final AnnotatedWithParams creator;

    /**
     * Parameters
     */
    public final ParameterInfo[] params;

    /**
     * Total number of parameters passed
     */
    public final int paramCount;

    /**
     * Does not check that paramCount matches params.length; construct keeps them equal.
     */
    public CreatorParameters(AnnotationIntrospector intr, AnnotatedWithParams creator,
            ParameterInfo[] params, int paramCount)
    {
        this.introspector = intr;
        this.creator = creator;
        this.params = params;
        this.paramCount = paramCount;
    }

    /**
     * @param prop Array of property definitions for creator parameters; may be null.
     */
    public static CreatorParameters construct(AnnotationIntrospector intr, AnnotatedWithParams ctor,
            BeanPropertyDefinition[] prop)
    {
        final int paramCount = ctor.getParameterCount();
        ParameterInfo[] params = new ParameterInfo[paramCount];
        for (int i = 0; i < paramCount; ++i) {
            AnnotatedParameter param = ctor.getParameter(i);
            // Injection info is looked up once per parameter here, so later queries only read the
            // cached value.
            JacksonInject.Value inject = intr.findInjectableValue(param);
            params[i] = new ParameterInfo(param,
                    (prop == null) ? null : prop[i],
                    inject);
        }
        return new CreatorParameters(intr, ctor, params, paramCount);
    }

    public AnnotatedWithParams getCreator() {
        return creator;
    }

    /**
     * Every index-based accessor expects i in [0, paramCount).
     */
    public AnnotatedParameter getParameter(int i) {
        return params[i].parameter;
    }

    public JacksonInject.Value getInjectable(int i) {
        return params[i].injectable;
    }

    /*
    /********************************************************************************
    /* Introspection without relying on PropertyDefinition
    /********************************************************************************
     */

    public PropertyName findImplicitName(int i)
    {
        final AnnotatedParameter param = params[i].parameter;
        // An empty implicit name counts as no name, so both null and "" give null.
        String str = introspector.findImplicitPropertyName(param);

        if (str == null || str.isEmpty()) {
            return null;
        }
        return PropertyName.construct(str);
    }

    /**
     * Returns a name only when a backing property exists and is explicitly named; otherwise null.
     */
    public PropertyName getExplicitName(int i)
    {
        // No name without property definition
        BeanPropertyDefinition prop = params[i].property;
        if (prop != null) {
            if (prop.isExplicitlyNamed()) {
                return prop.getFullName();
            }
        }
        return null;
    }

    /**
     * Method for locating the index of the only parameter that is not injectable.
     *
     * @return Index of the single non-injectable parameter; -1 if there is none
     *    or more than one.
     */
    public int getSingleUnannotatedIndex()
    {
        // Only injectability is checked; other annotations on a parameter do not count. Example:
        // with injectables at 0 and 2 of three parameters, the result is 1. Zero parameters, or
        // two non-injectable ones, give -1.
        int result = -1;

        for (int i = 0; i < paramCount; ++i) {
            ParameterInfo info = params[i];
            if (info.injectable != null) {
                continue;
            }
            if (result < 0) {
                result = i;
            } else {
                // A second non-injectable parameter ends the search early.
                return -1;
            }
        }
        return result;
    }

    /*
    /********************************************************************************
    /* Introspection using PropertyDefinition
    /********************************************************************************
     */

    public int getParameterCount() {
        return paramCount;
    }

    /**
     * Unlike getExplicitName, this returns the property's name whether or not it was explicitly
     * named.
     */
    public PropertyName getFullName(int i)
    {
        BeanPropertyDefinition prop = params[i].property;

        if (prop != null) {
            return prop.getFullName();
        }
        return null;
    }

    public BeanPropertyDefinition getPropertyDef(int i) {
        return params[i].property;
    }

    /*
    /********************************************************************************
    /* Other
    /********************************************************************************
     */
    
    @Override
    public String toString() { return creator.toString(); }
}
