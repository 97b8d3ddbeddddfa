/*
 * Kinds a network can be classified as; No means no network was found.
 */
package com.gallerex.common.net;

public enum NetworkType {
    No,
    Unknown,
    Mobile2G,
    Mobile3G,
    Mobile4G,
    Wifi
}
