/*
 * Parcelable exchange entry built from an exchange-list packet: keeps the exchange code, a display
 * name chosen by the app language, and the exchange's categories named in that same language. The
 * object is written to a Parcel as name, exchange, then categories, and the Parcel constructor
 * reads them back in that order.
 */
package com.gallerex.core.manager.data.quote;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.gallerex.common.AppSettings;

import java.util.ArrayList;

import pkts.ExchangeListUpdatePacket;

/**
 * Represents a symbol exchange.
 */
public class SymbolExchange implements Parcelable {

    public static final Parcelable.Creator<SymbolExchange> CREATOR = new Parcelable.Creator<SymbolExchange>() {
        @Override
        public SymbolExchange createFromParcel(Parcel in) {
            return new SymbolExchange(in);
        }

        @Override
        public SymbolExchange[] newArray(int size) {
            return new SymbolExchange[size];
        }
    };

    private String name;
    private String exchange;
    private ArrayList<SymbolCategory> categories;

    public SymbolExchange() {
    }

    protected SymbolExchange(Parcel in) {
        name = in.readString();
        exchange = in.readString();
        // Reads the list that writeTypedList wrote, rebuilding each item through
        // SymbolCategory.CREATOR.
        categories = in.createTypedArrayList(SymbolCategory.CREATOR);
    }

    public SymbolExchange(ExchangeListUpdatePacket.Exchange packetExchange) {
        exchange = packetExchange.m_exchange;

        // The language is read once and drives both the exchange name and every category name: CN
        // picks the cn names, TW the tw names, and any other language the en names.
        final AppSettings.Language language = AppSettings.getLanguage2();
        if (language == AppSettings.Language.CN) {
            name = packetExchange.m_cn_name;
        } else if (language == AppSettings.Language.TW) {
            name = packetExchange.m_tw_name;
        } else {
            name = packetExchange.m_en_name;
        }
        // Falls back to the cn name when the chosen name is null or empty, for example TW with an
        // empty tw name; category names get no such fallback and may stay empty.
        if (TextUtils.isEmpty(name)) {
            name = packetExchange.m_cn_name;
        }

        // Categories keep the packet's index order.
        categories = new ArrayList<>();
        final ExchangeListUpdatePacket.Categories packetCategories = packetExchange.m_categories;
        final int len = packetCategories.size();
        ExchangeListUpdatePacket.Category category;
        if (language == AppSettings.Language.CN) {
            for (int i = 0; i < len; i++) {
                category = packetCategories.get(i);
                categories.add(new SymbolCategory(category.m_category, category.m_cn_name));
            }
        } else if (language == AppSettings.Language.TW) {
            for (int i = 0; i < len; i++) {
                category = packetCategories.get(i);
                categories.add(new SymbolCategory(category.m_category, category.m_tw_name));
            }
        } else {
            for (int i = 0; i < len; i++) {
                category = packetCategories.get(i);
                categories.add(new SymbolCategory(category.m_category, category.m_en_name));
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getExchange() {
        return exchange;
    }

    /**
     * Returns the live list, so callers that modify it modify this exchange.
     */
    public ArrayList<SymbolCategory> getCategories() {
        return categories;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(exchange);
        dest.writeTypedList(categories);
    }
}
