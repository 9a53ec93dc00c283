/*
 * Wraps a single string, passed to Event as both key and value and kept in mKey for getKey.
 */
package ro.cylavel.utilities.bus;

/**
 * An event that carries only its key.
 */
public class KeyEvent extends Event<String> {

    private final String mKey;

    public KeyEvent(String key) {
        super(key, key);
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }
}
