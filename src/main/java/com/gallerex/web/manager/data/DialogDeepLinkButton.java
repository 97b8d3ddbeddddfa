package com.gallerex.web.manager.data;

/**
 * A dialog button sent by the server: its caption and the deep link it opens.
 */
public class DialogDeepLinkButton {
    public String caption;
    public String link;
}
