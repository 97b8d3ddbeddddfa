package com.gallerex.web.manager.data;

import java.util.List;

/**
 * Reply of GET concentration/v2/.
 */
public class ConcentrationItems {
    public List<ConcentrationItem> data;
}
