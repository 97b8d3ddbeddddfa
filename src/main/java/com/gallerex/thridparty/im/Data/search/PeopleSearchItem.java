/*
 * Subclass of PeopleItem that adds nothing; it passes the user and keyword straight to the parent
 * constructor.
 */
package com.gallerex.thridparty.im.Data.search;

import com.gallerex.thridparty.im.Data.IMUser;

public class PeopleSearchItem extends PeopleItem {

    public PeopleSearchItem(IMUser user,String keyword) {
        super(user,keyword);
    }
}
