package com.weldaza.fma.views.widgets;

import java.util.List;

/**
 * One choice of a {@link SmartSpinner}: the name it shows, the object it stands for and the
 * choices it opens in the next spinner.
 */
public class SelectionItem {

    private static final String TAG = SelectionItem.class.getSimpleName();

    private final String name;
    private final Object tag;
    /**
     * Null subItems marks a last-level choice.
     */
    private final List<SelectionItem> subItems;

    /**
     * @param name the text shown
     * @param tag the object chosen, or null (as for a hint row)
     * @param subItems the choices of the next level, or null for none
     */
    public SelectionItem(String name, Object tag, List<SelectionItem> subItems) {
        this.name = name;
        this.tag = tag;
        this.subItems = subItems;
    }

    public Object getTag() {
        return tag;
    }

    public List<SelectionItem> getSubItems() {
        return subItems;
    }

    /**
     * @return the name, as the spinner's rows show it
     */
    @Override
    public String toString() {
        // Returns the name unchanged, which can be null.
        return name;
    }
}
