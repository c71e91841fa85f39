// Replaces nl.technolution.core.UnsafeCast of the nl.technolution.core library, which no registry serves.
package nl.technolution.core;

/**
 * Unchecked cast in one place.
 */
public final class UnsafeCast {

    private UnsafeCast() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T cast(Object value) {
        return (T) value;
    }
}
