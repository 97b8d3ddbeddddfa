/*
 * Request body of broker id, phone and sequence; it has setters only, and any field left unset
 * stays null.
 */
package com.gallerex.web.manager.data;

/**
 * Body of POST /jsocial/brokerReport.
 */
public class BrokerReport {
    private String brokerid;
    private String phone;
    private String sequence;

    public void setBrokerid(String brokerid) {
        this.brokerid = brokerid;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }
}
