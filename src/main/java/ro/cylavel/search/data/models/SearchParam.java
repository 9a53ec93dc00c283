/*
 * Immutable holder for one filter of a search suggestion, built by SearchActivity.parseSuggestions
 * from each entry of a suggestion's "params" array and later handed to the ads list filters.
 */
package ro.cylavel.search.data.models;

import java.io.Serializable;

/**
 * One filter of a search suggestion: the filter name and value, the label shown for it and,
 * for a value that depends on another, the child value.
 */
public class SearchParam implements Serializable {
    private final String mName;
    private final String mValue;
    private final String mText;
    private final String mChild;

    public SearchParam(String name, String value, String text, String child) {
        mName = name;
        mValue = value;
        mText = text;
        mChild = child;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    public String getText() {
        return mText;
    }

    public String getChild() {
        return mChild;
    }

    /**
     * Null and an empty string both mean no child; parseSuggestions reads "child" with optString,
     * so a missing key arrives as empty and yields false.
     */
    public boolean hasChild() {
        return mChild != null && !mChild.isEmpty();
    }
}
