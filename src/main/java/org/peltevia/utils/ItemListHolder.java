/*
 * Observable holder for a list of Element objects, with a lazily created shared instance. setItems
 * and clearItems replace or empty the list and then notify observers.
 */
package org.peltevia.utils;

import org.peltevia.document.element.Element;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class ItemListHolder extends Observable {

    private List<Element> items;
    private static ItemListHolder instance;

    public static ItemListHolder getInstance() {
        if (instance == null) {
            instance = new ItemListHolder();
        }
        return instance;
    }

    public ItemListHolder() {
        items = new ArrayList<Element>();
    }

    /**
     * Copies the given elements into the internal list. setChanged must come before
     * notifyObservers, or Observable sends nothing.
     */
    public void setItems(List<Element> list) {
        items.clear();
        items.addAll(list);
        setChanged();
        notifyObservers();
    }

    /**
     * Returns the live list, so changes made through it reach other readers but notify no
     * observers.
     */
    public List<Element> getItems() {
        return items;
    }

    public void clearItems() {
        items.clear();
        setChanged();
        notifyObservers();
    }
}
