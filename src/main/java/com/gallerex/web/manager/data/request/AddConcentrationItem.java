package com.gallerex.web.manager.data.request;

/**
 * Body of POST concentration/v2/.
 */
public class AddConcentrationItem {
    public String name;
}
