/*
 * Shows or hides an identity badge on an ImageView or a TextView, chosen by a type code.
 */
package com.gallerex.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.forex.R;

public class UserIdentityIcon {
    /**
     * set identity icon to view
     * @param v should be a ImageView or TextView
     * @param type identity type
     */
    public static void setUserIdentityIcon(View v, String type) {
        if(v == null) {
            return;
        }
        // Null or empty types and "01" hide the view but keep its space; "04" gets the super icon,
        // and any other code the default one.
        if(TextUtils.isEmpty(type) || "01".equals(type)) {
            v.setVisibility(View.INVISIBLE);
            return;
        }
        int res = R.drawable.icon_user_identify; //default value
        if("04".equals(type)) {
            res = R.drawable.icon_user_identify_super;
        }
        if(v instanceof ImageView) {
            ImageView iv = (ImageView) v;
            iv.setImageResource(res);
            iv.setVisibility(View.VISIBLE);
        }else if(v instanceof TextView) {
            TextView tv = (TextView) v;
            tv.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
            tv.setVisibility(View.VISIBLE);
        }
    }
}
