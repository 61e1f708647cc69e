package ui;

import java.util.HashMap;
import java.util.Map;

import ki.ElementType2;
import ki.Node2;
import ki.NodeList;

public abstract class Category {

	/**
	 * The package-private constructor keeps every subclass inside package ui; the constants below
	 * are the only instances, so categories compare by identity.
	 */
	Category() {}

	// Category of an element type, or of the first entry of a list that has one; none otherwise.
	public static Category lookup(Node2 what) {
		Category r = null;
		if (what instanceof ElementType2)
			r = categoryByType.get(what);
		else if (what instanceof NodeList) {
			NodeList group = (NodeList) what;
			// Scans in order and stops at the first entry with a mapping.
			for (int i = 0; i < group.size(); i++) {
				r = categoryByType.get(group.V(i));
				if (r != null)
					break;
			}
		}
		// Never returns null: an unmapped type, an empty list, a list with no mapped entry or
		// another node kind all give none.
		return r != null ? r : none;
	}

	public static final NarrowCategory none = new NarrowCategory() {};

	/**
	 * Same instance as none, so FALLBACK and DEFAULT cannot be told apart from an unmapped type.
	 */
	public static final NarrowCategory fallback = none;
	public static final NarrowCategory smallCategory = new NarrowCategory() {};
	public static final NarrowCategory mediumCategory = new NarrowCategory() {};
	public static final NarrowCategory largeCategory = new NarrowCategory() {};
	public static final NarrowCategory tinyCategory = new NarrowCategory() {};
	public static final NarrowCategory compactCategory = new NarrowCategory() {};

	public static final NarrowCategory regularCategory = new NarrowCategory() {};
	public static final NarrowCategory wideCategory = new NarrowCategory() {};
	public static final NarrowCategory inlineCategory = new NarrowCategory() {};
	public static final NarrowCategory blockCategory = new NarrowCategory() {};
	public static final NarrowCategory listCategory = new NarrowCategory() {};
	public static final NarrowCategory tableCategory = new NarrowCategory() {};

	public static final WideCategory headingCategory = new WideCategory() {};
	public static final WideCategory captionCategory = new WideCategory() {};
	public static final WideCategory footerCategory = new WideCategory() {};
	public static final WideCategory headerCategory = new WideCategory() {};

	private static final Map<ElementType2, Category> categoryByType;
	static {
		Map<ElementType2, Category> categoryByType_ = new HashMap<>(13);
		categoryByType_.put(ElementType2.FALLBACK, fallback);
		categoryByType_.put(ElementType2.DEFAULT, fallback);
		categoryByType_.put(ElementType2.SMALL, smallCategory);
		categoryByType_.put(ElementType2.MEDIUM, mediumCategory);
		categoryByType_.put(ElementType2.LARGE, largeCategory);
		categoryByType_.put(ElementType2.TINY, tinyCategory);
		categoryByType_.put(ElementType2.COMPACT, compactCategory);
		categoryByType_.put(ElementType2.REGULAR, regularCategory);
		categoryByType_.put(ElementType2.WIDE, wideCategory);
		categoryByType_.put(ElementType2.INLINE, inlineCategory);
		categoryByType_.put(ElementType2.BLOCK, blockCategory);
		categoryByType_.put(ElementType2.LIST, listCategory);
		categoryByType_.put(ElementType2.TABLE, tableCategory);
		categoryByType_.put(ElementType2.HEADING, headingCategory);
		categoryByType_.put(ElementType2.CAPTION, captionCategory);
		categoryByType_.put(ElementType2.HEADER, headerCategory);
		categoryByType_.put(ElementType2.FOOTER, footerCategory);
		// Assigned only after every entry is in place.
		categoryByType = categoryByType_;
	}
}
