package com.valvorix.sanetly.beekeepersdairy.util;

/**
 * One entry of a spinner filled from the server: a block or a box, by id and name.
 */
public class Category {
    private int id;
    private String name;

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
