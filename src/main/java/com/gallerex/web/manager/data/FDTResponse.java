package com.gallerex.web.manager.data;

/**
 * Envelope of the web API's replies: the payload sits under "data".
 */
public class FDTResponse<T> {
    public T data;
}
