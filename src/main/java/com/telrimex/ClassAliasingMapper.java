/*
 * Adds two-way class aliases on top of another Mapper. realClass turns an alias back into a class
 * name before delegating, and serializedClass emits the alias when one is registered. For example,
 * after addAlias("point", Point.class), realClass("point") delegates Point's full class name, and
 * serializedClass(Point.class) returns "point".
 */
package com.telrimex;

import java.util.HashMap;
import java.util.Map;

public class ClassAliasingMapper extends MapperWrapper {

    private final Map classNameToAlias = new HashMap();
    /**
     * Alias to class name, the reverse of classNameToAlias; the constructor creates it.
     */
    private transient Map aliasToClassName;

    public ClassAliasingMapper(Mapper wrapped) {
        super(wrapped);
        aliasToClassName = new HashMap();
    }

    @Override
    public Class realClass(String elementName) {
        String className = (String) aliasToClassName.get(elementName);
        // Names with no alias are passed through unchanged.
        return super.realClass(className != null ? className : elementName);
    }

    @Override
    public String serializedClass(Class type) {
        String alias = (String) classNameToAlias.get(type.getName());
        return alias != null ? alias : super.serializedClass(type);
    }

    /**
     * A second alias for the same class replaces the forward entry, but the earlier alias still
     * resolves through aliasToClassName.
     */
    public void addAlias(String alias, Class type) {
        aliasToClassName.put(alias, type.getName());
        classNameToAlias.put(type.getName(), alias);
    }

}
