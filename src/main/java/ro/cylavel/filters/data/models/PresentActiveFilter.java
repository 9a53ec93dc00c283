/*
 * Mutable text and drawable id of one active-filter chip, filled through the setters by subclasses
 * such as the location chip.
 */
package ro.cylavel.filters.data.models;

/**
 * A chip shown in the ads list for one active filter: a text and an optional icon.
 */
public abstract class PresentActiveFilter {

    private String label = "";
    /**
     * -1 means no icon: hasIcon counts only ids above zero, so both this default and 0 report
     * none.
     */
    private int iconResource = -1;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getIconResource() {
        return iconResource;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public boolean hasIcon() {
        return iconResource > 0;
    }
}
