/*
 * Two no-argument callbacks, onUpdate and onSkip, that an implementer supplies.
 */
package com.gallerex.common;

public interface UpdateCallback {
    void onUpdate();

    void onSkip();
}
