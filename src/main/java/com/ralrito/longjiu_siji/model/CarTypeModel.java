package com.ralrito.longjiu_siji.model;

/** One entry of a type list: the id that is sent, the label that the spinner shows. */
public class CarTypeModel {
    private final String id;
    private final String label;

    public CarTypeModel(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return label;
    }
}
