/*
 * Reads a JVM system property as a boolean; Boolean.parseBoolean makes any value that is set but
 * is not a case-insensitive "true" count as false.
 */
package dispatch.main;

/**
 * Reads JVM system properties that tune the loader.
 */
public final class SystemProps {
    private SystemProps() {}

    /**
     * The property's value as a boolean, or defaultValue when the property is unset.
     */
    public static boolean systemProp(String propertyName, boolean defaultValue) {
        String value = System.getProperty(propertyName);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
