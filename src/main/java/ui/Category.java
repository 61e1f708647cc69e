/*
 * Maps a fixed set of PDFBox names, the PDF blend-mode names, to shared singleton category
 * objects, each of which is either a narrow or a wide subtype. lookup accepts one name or an array
 * of names and returns a category for it. Any unmapped name, any other object type, and null all
 * yield none, so callers never receive null. The map is filled once in the static initializer and
 * is only read afterwards.
 */
package ui;

import java.util.HashMap;
import java.util.Map;

import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.cos.COSArray;

public abstract class Category {

	/**
	 * The constructor is package-private, so subclasses can only be declared inside package ui.
	 */
	Category() {}

	// Category of an element type, or of the first entry of a list that has one; none otherwise.
	public static Category lookup(COSBase what) {
		Category r = null;
		if (what instanceof COSName)
			r = categoryByType.get(what);
		else if (what instanceof COSArray) {
			COSArray group = (COSArray) what;
			// Entries are scanned in index order, and an empty array leaves r null, which yields
			// none. Because Normal maps to a non-null value, the array [Normal, Multiply] stops at
			// Normal and returns none rather than smallCategory.
			for (int i = 0; i < group.size(); i++) {
				r = categoryByType.get(group.getObject(i));
				if (r != null)
					break;
			}
		}
		return r != null ? r : none;
	}

	/**
	 * This is the shared result for unmapped input. Each anonymous subclass is a distinct
	 * instance, so categories are meant to be compared by reference.
	 */
	public static final NarrowCategory none = new NarrowCategory() {};

	/**
	 * Same instance as none, so NORMAL and COMPATIBLE cannot be told apart from an unmapped type.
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

	/**
	 * The wide categories receive Hue, Saturation, Luminosity and Color.
	 */
	public static final WideCategory headingCategory = new WideCategory() {};
	public static final WideCategory captionCategory = new WideCategory() {};
	public static final WideCategory footerCategory = new WideCategory() {};
	public static final WideCategory headerCategory = new WideCategory() {};

	private static final Map<COSName, Category> categoryByType;
	static {
		Map<COSName, Category> categoryByType_ = new HashMap<>(13);
		categoryByType_.put(COSName.NORMAL, fallback);
		categoryByType_.put(COSName.COMPATIBLE, fallback);
		categoryByType_.put(COSName.MULTIPLY, smallCategory);
		categoryByType_.put(COSName.SCREEN, mediumCategory);
		categoryByType_.put(COSName.OVERLAY, largeCategory);
		categoryByType_.put(COSName.DARKEN, tinyCategory);
		categoryByType_.put(COSName.LIGHTEN, compactCategory);
		categoryByType_.put(COSName.COLOR_DODGE, regularCategory);
		categoryByType_.put(COSName.COLOR_BURN, wideCategory);
		categoryByType_.put(COSName.HARD_LIGHT, inlineCategory);
		categoryByType_.put(COSName.SOFT_LIGHT, blockCategory);
		categoryByType_.put(COSName.DIFFERENCE, listCategory);
		categoryByType_.put(COSName.EXCLUSION, tableCategory);
		categoryByType_.put(COSName.HUE, headingCategory);
		categoryByType_.put(COSName.SATURATION, captionCategory);
		categoryByType_.put(COSName.LUMINOSITY, headerCategory);
		categoryByType_.put(COSName.COLOR, footerCategory);
		// The field is assigned only after the map is fully filled.
		categoryByType = categoryByType_;
	}
}
