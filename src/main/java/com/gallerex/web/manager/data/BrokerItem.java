/*
 * Serializable holder of one broker entry; it has getters and no setters, so each getter returns
 * null until its field is set directly.
 */
package com.gallerex.web.manager.data;

import java.io.Serializable;

/**
 * One broker (vendor) of the broker list.
 */
public class BrokerItem implements Serializable {
    private String brokerid;
    private String brokername;
    private String icon;
    private String type;
    private String intro;

    public String getBrokerid() {
        return brokerid;
    }

    public String getBrokername() {
        return brokername;
    }

    public String getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }

    public String getIntro() {
        return intro;
    }
}
