/*
 * Plain mutable holder for one membership's reset flag, npd value, service level and type.
 */
package com.obnevio.membership.model;

import tiers.ServiceLevel;

public class Membership {
    public boolean resetting;
    public long npd;
    public ServiceLevel serviceLevel;
    public MembershipType membershipType;
}
