package com.obnevio.discoveryinxiang.net.bean;

/**
 * Result of creating, updating or deleting a special notebook.
 */
public class ZYNetUpdateBean extends ZYNetBaseBean {
}
