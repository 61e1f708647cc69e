/*
 * Base entity whose equality and hash depend only on the uniquecheck string, which Gson fills from
 * the JSON key of the same name. Two instances with a null uniquecheck are equal and hash to 0.
 */
package com.obnevio.discoveryinxiang.exportnote.bean;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class StoreBaseEntity {

    /**
     * Protected so subclasses can read the key directly in their own equals.
     */
    @SerializedName("uniquecheck")
    protected String uniquecheck;

    public String getUniquecheck() {
        return uniquecheck;
    }

    public void setUniquecheck(String uniquecheck) {
        this.uniquecheck = uniquecheck;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        //如果对象相同，直接返回true
        if (this == obj) {
            return true;
        }
        // The instanceof test lets a subclass instance equal a base instance that has the same
        // key.
        if (!(obj instanceof StoreBaseEntity)) {
            return false;
        }
        StoreBaseEntity objB = (StoreBaseEntity) obj;
        return uniquecheck == null ? objB.getUniquecheck() == null : uniquecheck.equals(objB.getUniquecheck());

    }

    @Override
    public int hashCode() {
        // Matches equals: a null key hashes to 0, and equal keys give equal hashes.
        return uniquecheck == null ? 0 : uniquecheck.hashCode();
    }
}
