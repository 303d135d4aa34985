/*
 * Plain holder that pairs a stored value string with its timestamp.
 */
package com.tencent.grobot.nb.model;

/**
 * A message the page stores.
 */
public class NBStoreModel {
    public long timestamp;
    public String value;
}
