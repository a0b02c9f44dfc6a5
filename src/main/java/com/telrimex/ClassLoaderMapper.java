/*
 * Sits at the end of a Mapper chain. It turns element names into classes through the given
 * ClassLoader and writes each class as its plain getName. Type resolution returns its input
 * unchanged, no type counts as immutable, and getMapperFor returns null.
 */
package com.telrimex;

public class ClassLoaderMapper implements Mapper {

    private final ClassLoader classLoader;

    public ClassLoaderMapper(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    @Override
    public Class realClass(String elementName) {
        try {
            // An empty name makes charAt(0) throw StringIndexOutOfBoundsException, which this
            // catch does not handle.
            switch( elementName.charAt(0) ) {
            case '[': 
                // An array name ending in ';' has an object element type, as in
                // "[Ljava.lang.String;", and is loaded through classLoader without initialising
                // it. Primitive arrays such as "[I" use the default Class.forName.
                if( elementName.endsWith(";") )
                    return Class.forName(elementName, false, classLoader );
                else
                    return Class.forName( elementName );

            default:
                // Plain class names go straight to the supplied loader.
                return classLoader.loadClass(elementName);
            }
        } catch (ClassNotFoundException e) {
            // The failed name is kept in the message so the caller can see what could not be
            // loaded.
            throw new UnresolvedClassException(elementName + " : " + e.getMessage());
        }
    }

    @Override
    public String serializedClass(Class type) {
        return type.getName();
    }

    @Override
    public Class resolveType(Class knownType) {
        return knownType;
    }

    @Override
    public String resolveTypeName(String name) {
        return name;
    }

    @Override
    public boolean isImmutableType(Class type) {
        return false;
    }

    @Override
    public Mapper getMapperFor(Class clazz) {
        // Reached only when no wrapper above it matched, so a null result means no mapper of the
        // requested class is in the chain.
        return null;
    }

}
