package com.obnevio.material.vip.common.bean;

import java.util.ArrayList;

/**
 * Server answer listing materials (the user's purchased ones, a type's published list).
 */
public class PublishMaterialData {
    public ArrayList<MaterialVip<Object>> material = new ArrayList<>();
}
