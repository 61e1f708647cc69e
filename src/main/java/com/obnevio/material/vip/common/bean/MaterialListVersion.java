package com.obnevio.material.vip.common.bean;

/**
 * The list version stored for one material type (material_list_version_table).
 */
public class MaterialListVersion {
    public int type;
    public String version;
}
