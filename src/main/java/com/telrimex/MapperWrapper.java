/*
 * Base for decorating a Mapper: every call is forwarded to the wrapped mapper unless a subclass
 * overrides it. Wrappers can be nested, with ClassLoaderMapper at the end of the chain.
 */
package com.telrimex;

public abstract class MapperWrapper implements Mapper {

    private final Mapper wrapped;

    public MapperWrapper(Mapper wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public Class realClass(String elementName) {
        return wrapped.realClass(elementName);
    }

    @Override
    public String serializedClass(Class type) {
        return wrapped.serializedClass(type);
    }

    @Override
    public Class resolveType(Class knownType) {
        return wrapped.resolveType(knownType);
    }

    @Override
    public String resolveTypeName(String name) {
        return wrapped.resolveTypeName(name);
    }

    @Override
    public boolean isImmutableType(Class type) {
        return wrapped.isImmutableType(type);
    }

    @Override
    public Mapper getMapperFor(Class declaringClass) {
        // Walks the chain outward-in: it returns this wrapper if it is an instance of
        // declaringClass, otherwise it asks the next mapper. For a ClassAliasingMapper wrapping a
        // ClassLoaderMapper, asking for ClassAliasingMapper.class returns the outer wrapper, and
        // an unmatched class ends in null.
        return declaringClass.isAssignableFrom(getClass()) ? this : wrapped.getMapperFor(declaringClass);
    }

}
