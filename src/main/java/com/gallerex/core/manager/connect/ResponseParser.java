/*
 * Contract for turning a response text and a key into a map of string fields.
 */
package com.gallerex.core.manager.connect;

import java.util.Map;

public interface ResponseParser {
    Map<String, String> parser(String text, String key);
}
