/*
 * Serializable bean for a named option with an integer level and an enabled flag; fields start as
 * null, 0 and false until their setters run.
 */
package com.torsavio.videomaker.model;

import java.io.Serializable;

public class Option implements Serializable {
    private String name;
    private int level;
    private boolean enabled;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
