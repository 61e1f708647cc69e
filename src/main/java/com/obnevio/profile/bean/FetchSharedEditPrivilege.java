package com.obnevio.profile.bean;

/** The edit privilege given to the people a note is shared with. */
public class FetchSharedEditPrivilege {
    private int privilege;

    public int getPrivilege() {
        return privilege;
    }

    public void setPrivilege(int privilege) {
        this.privilege = privilege;
    }
}
