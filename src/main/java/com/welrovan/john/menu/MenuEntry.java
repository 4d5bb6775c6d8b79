/*
 * Wraps an id and a label. Every CharSequence method passes straight to the label, so the entry
 * reads, measures and prints as its text, while getId hands the id back unchanged for the click
 * listener to act on.
 */
package com.welrovan.john.menu;

/**
 * One entry of a dialog's item list: an id the click listener switches on and the label shown.
 * It is the CharSequence of its label, so an array of entries goes to AlertDialog.Builder.setItems
 * as it is.
 */
public class MenuEntry implements CharSequence {

    private final Object id;
    private final CharSequence label;

    public MenuEntry(Object id, CharSequence label) {
        this.id = id;
        this.label = label;
    }

    public Object getId() {
        return id;
    }

    @Override
    public int length() {
        return label.length();
    }

    @Override
    public char charAt(int index) {
        return label.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return label.subSequence(start, end);
    }

    @Override
    public String toString() {
        return label.toString();
    }
}
