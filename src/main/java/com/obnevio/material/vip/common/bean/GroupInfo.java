package com.obnevio.material.vip.common.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One tab of a material group: its name and the ids of the materials in it.
 */
public class GroupInfo implements Serializable {
    public int id;
    private String name;
    public ArrayList<Integer> materialIds = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
