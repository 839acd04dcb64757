/*
 * Stand-in for MultiSpinnerFilter (not served by any registry here): one item of a spinner, an
 * id and a name, picked or not. Only what the app calls, written from those calls.
 */
package com.androidbuts.multispinnerfilter;

public class KeyPairBoolData {

    private Object id;
    String name;
    private boolean selected;

    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
