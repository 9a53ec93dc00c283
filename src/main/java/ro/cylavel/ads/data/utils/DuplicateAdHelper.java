/*
 * An immutable pair: the text of the question and the starting state of its checkbox.
 */
package ro.cylavel.ads.data.utils;

/**
 * The duplicate-ad question of the deactivate screen: its text and whether it starts checked.
 */
public class DuplicateAdHelper {

    private final String message;
    private final boolean duplicate;

    public DuplicateAdHelper(String message, boolean duplicate) {
        this.message = message;
        this.duplicate = duplicate;
    }

    public String getMessage() {
        return message;
    }

    public boolean isChecked() {
        return duplicate;
    }
}
