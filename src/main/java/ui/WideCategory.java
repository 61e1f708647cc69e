/*
 * Marker subtype for the wide categories, which can only be extended within package ui.
 */
package ui;

public abstract class WideCategory extends Category {
	WideCategory() {}
}
