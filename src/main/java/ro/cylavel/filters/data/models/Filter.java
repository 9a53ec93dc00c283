/*
 * A label with the Field children under it; both start non-null, as an empty label and an empty
 * list.
 */
package ro.cylavel.filters.data.models;

import java.io.Serializable;
import java.util.ArrayList;

import ro.cylavel.fields.data.models.Field;

/**
 * A search filter group (from search-filters): a label and the fields that set it.
 */
public class Filter implements Serializable {

    private String label = "";
    private ArrayList<Field> children = new ArrayList<>();

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ArrayList<Field> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<Field> children) {
        // Replaces the list reference rather than copying its entries.
        this.children = children;
    }
}
