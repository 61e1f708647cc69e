/*
 * Marker subtype for the narrow categories, which can only be extended within package ui.
 */
package ui;

public abstract class NarrowCategory extends Category {
	NarrowCategory() {}
}
