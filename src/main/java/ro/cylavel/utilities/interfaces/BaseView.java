package ro.cylavel.utilities.interfaces;

/**
 * Marker for the views presenters attach to.
 */
public interface BaseView {
}
