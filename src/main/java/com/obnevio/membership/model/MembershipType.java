/*
 * Lists the membership kinds, each with a fixed integer code that type() returns; NONE has code 0
 * and the others use distinct, non-contiguous codes.
 */
package com.obnevio.membership.model;

public enum MembershipType {
    NONE(0), MATERIAL_VIP(5), AI_VIP(8), VERSE_VIP(10), YX_VIP(12), TIME_VIP(13),
    CHART_NOTE_VIP(14), MEMO_VIP(15), COLLECTOR_VIP(16);

    private final int type;

    MembershipType(int type) {
        this.type = type;
    }

    public int type() {
        return type;
    }
}
