/*
 * Mutable holder pairing an update mode, which defaults to IGNORE, with progress, total and a
 * typed payload.
 */
package com.gallerex.common;

public class UpdateState<V> {
    public AppDefine.UpdateMode updateMode = AppDefine.UpdateMode.IGNORE;

    public int progress;

    public int total;

    public V data = null;
}
