package com.gallerex.core.manager.connect;

/**
 * Older bundle-file parser: stores the settings of the given environment.
 */
public interface EnvironmentParser {
    void parser(String rawData, String environment, boolean builtIn);
}
