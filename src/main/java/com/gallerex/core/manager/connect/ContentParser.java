package com.gallerex.core.manager.connect;

/**
 * Bundle-file parser that handles the whole content of one file.
 */
public interface ContentParser {
    void parser(String content, BundleInfo bundle);
}
