/*
 * A mutable option that fulfils the Item interface with plain getters and setters. Its
 * constructors give an empty option, a key and label pair, or that pair plus a name and a starting
 * selection.
 */
package ro.cylavel.fields.data.models;

import java.io.Serializable;

import ro.cylavel.utilities.data.model.Item;

/**
 * One option of an extra field: the key sent to the server (value) and the text shown (label).
 */
public class Value implements Item, Serializable {

    /**
     * value is public and is also reached through getValue and setValue, so it can be changed
     * either way.
     */
    public String value;
    private String label;
    private String name;
    private String description;
    private boolean selected;
    /**
     * The icon and colour are Integer, so they read null until set; the setters take int, so once
     * set they cannot be cleared back to null here.
     */
    private Integer iconRes;
    private Integer colorRes;

    public Value() {
    }

    public Value(String value, String label) {
        this.value = value;
        this.label = label;
    }

    public Value(String value, String label, String name, boolean selected) {
        // The key and label go through the two-argument constructor before name and selection are
        // set.
        this(value, label);
        this.name = name;
        this.selected = selected;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public Integer getIconRes() {
        return iconRes;
    }

    @Override
    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    @Override
    public Integer getColorRes() {
        return colorRes;
    }

    @Override
    public void setColorRes(int colorRes) {
        this.colorRes = colorRes;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
