/*
 * Join request: the contest id, protocol, account value and list of checked fields.
 */
package com.gallerex.web.manager.data.request;

import java.util.List;

/**
 * Body of POST /contest/v3/join/.
 */
public class JoinContes {
    public String contest_id;
    public String protocol;
    public String account_value;
    public List<String> checkField;
}
