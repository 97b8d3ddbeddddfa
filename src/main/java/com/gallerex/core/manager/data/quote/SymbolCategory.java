/*
 * Parcelable pair of a category code and its display name. writeToParcel writes category then
 * name, and the Parcel constructor reads them back in that same order, so the two must change
 * together. CREATOR rebuilds instances through that constructor.
 */
package com.gallerex.core.manager.data.quote;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents a symbol category.
 */
public class SymbolCategory implements Parcelable {

    public static final Parcelable.Creator<SymbolCategory> CREATOR = new Parcelable.Creator<SymbolCategory>() {
        @Override
        public SymbolCategory createFromParcel(Parcel in) {
            return new SymbolCategory(in);
        }

        @Override
        public SymbolCategory[] newArray(int size) {
            return new SymbolCategory[size];
        }
    };

    private String category;
    private String name;

    /**
     * Leaves both fields null.
     */
    public SymbolCategory() {
    }

    public SymbolCategory(String category, String name) {
        this.category = category;
        this.name = name;
    }

    protected SymbolCategory(Parcel in) {
        category = in.readString();
        name = in.readString();
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(category);
        dest.writeString(name);
    }
}
