/*
 * Holds a string key and value; only the key has a getter.
 */
package com.torsavio.videomaker.model;

public class KeyValue {

    String key;
    String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
