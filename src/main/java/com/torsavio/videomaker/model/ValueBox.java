package com.torsavio.videomaker.model;

/**
 * Wraps a single string value.
 */
public class ValueBox {

    private String value;

    /**
     * @return The value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value The value
     */
    public void setValue(String value) {
        this.value = value;
    }

}
