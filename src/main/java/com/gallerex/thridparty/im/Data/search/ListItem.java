/*
 * Base for rows in the search list: a subclass inflates its row in createView and fills it in
 * bindView, and the generic parameter lets bindView receive the subclass type. The type field is
 * Session unless a subclass constructor changes it.
 */
package com.gallerex.thridparty.im.Data.search;

import android.content.Context;
import android.view.View;

public abstract class ListItem<T extends ListItem>{
    protected ItemType type = ItemType.Session;
    public enum ItemType{
        Session(0),
        ViewMore(1),
        Notification(2),
        People(3),
        ;
        int m_nValue;
        private ItemType(int value){
            m_nValue = value;
        }
        /**
         * Linear scan over the constants; a value with no match, such as 7, falls back to Session
         * rather than null.
         */
        public static ItemType getType(int nValue){
            for(ItemType type : ItemType.values()){
                if(type.getValue() == nValue)
                    return type;
            }
            return ItemType.Session;
        }
        public int getValue(){return m_nValue;}
    }

    public abstract View createView(Context context);

    public ItemType getType2() {return type;}

    public void bindView(T item,View view){

    }


}
