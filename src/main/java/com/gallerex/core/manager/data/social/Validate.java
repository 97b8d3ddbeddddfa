/*
 * Holds a transaction id and its status, both as strings.
 */
package com.gallerex.core.manager.data.social;

public class Validate
{
    public String transact_id;

    public String status;
}
