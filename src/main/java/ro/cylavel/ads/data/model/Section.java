/*
 * A list header whose integer type says which group it heads; the type cannot change after
 * construction.
 */
package ro.cylavel.ads.data.model;

/**
 * Header row of an ads list: type 0 heads the promoted ads, type 1 the other ads.
 */
public class Section {

    public static final int PROMOTED = 0;
    public static final int OTHERS = 1;

    private final int type;

    public Section(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
