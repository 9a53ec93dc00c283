/*
 * Holds one form or filter field as plain mutable state. That state covers its texts, the typed
 * value, whether it is required, its options, the chosen option, a Callback and an optional child
 * Field. The copy constructor lets another Field start from an existing one.
 */
package ro.cylavel.fields.data.models;

import java.io.Serializable;
import java.util.ArrayList;

import ro.cylavel.utilities.data.model.Callback;

/**
 * An extra field of a category (add-ad form or search filter) with its options and selection.
 */
public class Field implements Serializable {

    private String name;
    private String label;
    private String type;
    private String groupLabel;
    private String placeholder;
    private String value;
    private boolean isRequired;
    private String keyboardType;
    /**
     * Starts as an empty list, so getDefaultValues is non-null unless setDefaultValues was given
     * null.
     */
    private ArrayList<Value> defaultValues = new ArrayList<>();
    /**
     * Null until set; nothing in this class ties it to an entry of defaultValues.
     */
    private Value selectedValue;
    private Callback callback;
    /**
     * A Field held under this one; a chain can be followed through getChild until it returns null.
     */
    private Field child;

    public Field() {
    }

    /** Copies every member of the given field (used by the typed subclasses). */
    public Field(Field field) {
        name = field.name;
        label = field.label;
        type = field.type;
        groupLabel = field.groupLabel;
        placeholder = field.placeholder;
        value = field.value;
        isRequired = field.isRequired;
        keyboardType = field.keyboardType;
        // The list reference is shared, not copied, so adding an option through the copy also adds
        // it to the source.
        defaultValues = field.defaultValues;
        // selectedValue, callback and child are shared the same way: both fields point at the same
        // objects afterwards.
        selectedValue = field.selectedValue;
        callback = field.callback;
        child = field.child;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGroupLabel() {
        return groupLabel;
    }

    public void setGroupLabel(String groupLabel) {
        this.groupLabel = groupLabel;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setIsRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }

    public String getKeyboardType() {
        return keyboardType;
    }

    public void setKeyboardType(String keyboardType) {
        this.keyboardType = keyboardType;
    }

    public ArrayList<Value> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(ArrayList<Value> defaultValues) {
        this.defaultValues = defaultValues;
    }

    public Value getSelectedValue() {
        return selectedValue;
    }

    public void setSelectedValue(Value selectedValue) {
        this.selectedValue = selectedValue;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Field getChild() {
        return child;
    }

    public void setChild(Field child) {
        this.child = child;
    }
}
