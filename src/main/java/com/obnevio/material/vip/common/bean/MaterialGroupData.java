package com.obnevio.material.vip.common.bean;

import java.util.ArrayList;

/**
 * The group list of one material type, as read from its group-info file.
 */
public class MaterialGroupData {
    public Result result;

    public static class Result {
        public ArrayList<GroupInfo> groupInfo;
    }
}
