package com.jalratix.mygametwo.model.dao;

/**
 * Entity of the CONFIG table: one stored value of the app, a string under its key (the primary
 * key). Written by hand in the form greenDAO's generator gives its entities.
 */
public class Config {

    private String key;
    private String value;

    public Config() {
    }

    public Config(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
