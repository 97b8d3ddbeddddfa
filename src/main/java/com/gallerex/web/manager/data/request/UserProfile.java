package com.gallerex.web.manager.data.request;

import java.util.HashMap;
import java.util.Map;

/**
 * Body of a profile update: the given parameters as JSON fields.
 */
public class UserProfile extends HashMap<String, Object> {
    public UserProfile(Map<String, ?> params) {
        if (params != null) putAll(params);
    }
}
