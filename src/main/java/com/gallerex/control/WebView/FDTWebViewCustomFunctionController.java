/*
 * doFunction returns true when it handled the URI, otherwise openUrl runs.
 */
package com.gallerex.control.WebView;

import android.net.Uri;

public interface FDTWebViewCustomFunctionController {
    boolean doFunction(Uri uri);
}
