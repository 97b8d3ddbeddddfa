package com.gallerex.web.manager.data;

import java.util.List;

/**
 * Payload of a contest join reply: the outcome and the dialog to show.
 */
public class JoinResponse {
    public String status;
    public String callbackFunc;
    public String titleMsg;
    public String subTitleMsg;
    public List<DialogDeepLinkButton> buttonList;
}
