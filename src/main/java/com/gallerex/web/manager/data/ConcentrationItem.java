package com.gallerex.web.manager.data;

/**
 * One concentration (field of study).
 */
public class ConcentrationItem {
    public String key;
    public String name;
}
