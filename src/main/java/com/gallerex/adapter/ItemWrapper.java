/*
 * Holds a single value of any type for the list adapters.
 */
package com.gallerex.adapter;

public class ItemWrapper<T> {

    private T value;

    public ItemWrapper(T value) {
        this.value = value;
    }

    public T getValue() {
        return this.value;
    }
}
