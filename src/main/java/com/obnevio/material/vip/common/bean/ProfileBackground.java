package com.obnevio.material.vip.common.bean;

/**
 * Content of a home-background material.
 */
public class ProfileBackground {
}
