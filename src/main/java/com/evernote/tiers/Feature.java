/*
 * Describes a feature by class name, level, display order, limit and service tier, plus an enabled
 * flag that stays mutable. The shorter constructors fill in tier BASIC and enabled false. Equality
 * and hashing rest on the class name and level alone.
 */
package com.evernote.tiers;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import tiers.ServiceLevel;

public class Feature {

    public final String featureClass;
    public final ServiceLevel tier;
    public final int level;
    public final int order;
    public final int limit;
    public boolean enabled;

    public Feature(String cls, int level, int order, int limit) {
        this(cls, level, order, limit, ServiceLevel.BASIC, false);
    }

    public Feature(String cls, int level, int order, int limit, boolean enabled) {
        this(cls, level, order, limit, ServiceLevel.BASIC, enabled);
    }

    public Feature(String cls, int level, int order, int limit, @NonNull ServiceLevel t) {
        this(cls, level, order, limit, t, false);
    }

    public Feature(String cls, int level, int order, int limit, @NonNull ServiceLevel t, boolean e) {
        featureClass = cls;
        this.level = level;
        this.order = order;
        this.limit = limit;
        tier = t;
        enabled = e;
    }

    /**
     * Returns false when either argument is null, so callers can pass a feature that may be
     * absent. Otherwise the class names are compared with TextUtils.equals.
     */
    public static boolean matchesFeatureClass(Feature feature, String featureClass) {
        return feature != null
                && featureClass != null
                && TextUtils.equals(feature.featureClass, featureClass);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Feature)) {
            return false;
        }
        Feature rhs = (Feature) obj;
        // Tier, order, limit and enabled are ignored, so two features with the same class and
        // level are equal even when their limits differ.
        return featureClass.equals(rhs.featureClass)
                && level == rhs.level;
    }

    @Override
    public int hashCode() {
        // Hashes the concatenated string, e.g. class "sync" with level 3 hashes "sync3". This
        // stays consistent with equals because it uses the same two fields.
        return (featureClass + level).hashCode();
    }

    @Override
    public String toString() {
        return "Feature{" +
                "featureClass='" + featureClass + '\'' +
                '}';
    }
}
