/*
 * Lets the user choose among three quote snapshot modes (realtime, normal and saving), stored as
 * text under the "Quote_SnapShot" preference. onCreateView titles the three rows, attaches one
 * shared click listener and marks the row that matches the stored mode. A click goes through
 * selected, which moves the check mark, saves the choice and may reconnect, and then navigates
 * back.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.net.NetworkStateHelper;
import com.gallerex.common.net.NetworkType;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.util.TitleBarHelper;

public class Fragment_Me_Market_Net extends BaseFragment {

    private View m_ItemTimely;
    private View m_ItemNormal;
    private View m_ItemThrift;
    private ConnectManager m_connectManager;

    @Override
    public void loginOK() {
    }

    /**
     * Does nothing unless the clicked row contains the check image. The row is compared by
     * identity with the three fields, and NORMAL is kept if it matches none of them.
     */
    private void selected(View v) {
        if(v.findViewById(R.id.market_net_row_img_profilling) != null && v.findViewById(R.id.market_net_row_img_profilling) instanceof ImageView) {
            m_ItemTimely.findViewById(R.id.market_net_row_img_profilling).setVisibility(View.INVISIBLE);
            m_ItemNormal.findViewById(R.id.market_net_row_img_profilling).setVisibility(View.INVISIBLE);
            m_ItemThrift.findViewById(R.id.market_net_row_img_profilling).setVisibility(View.INVISIBLE);
            ImageView imgView = (ImageView) v.findViewById(R.id.market_net_row_img_profilling);
            imgView.setVisibility(View.VISIBLE);

            AppDefine.Quote_SnapShot val = AppDefine.Quote_SnapShot.NORMAL;
            if(v == m_ItemTimely) {
                val = AppDefine.Quote_SnapShot.REALTIME;
            } else if(v == m_ItemNormal) {
                val = AppDefine.Quote_SnapShot.NORMAL;
            } else if(v == m_ItemThrift) {
                val = AppDefine.Quote_SnapShot.SAVING;
            }
            PrefCache.getInstance().putPref("Quote_SnapShot", val.toString(), PrefConstants.cacheName);
            // A reconnect is forced only on a connected network other than Wi-Fi. On Wi-Fi, or
            // with no connection, the choice is only saved.
            if (NetworkStateHelper.isNetworkConnected(BaseApplication.getInstance()) &&
                NetworkStateHelper.getNetworkType(BaseApplication.getInstance()) != NetworkType.Wifi) {
                ForexApplication.getInstance2().getConnectManager().reconnectActive();
            }
        }
    }

    private void setItemTitle(View item, int resID) {
        TextView tvName = (TextView) item.findViewById(R.id.market_net_row_tv_name);
        tvName.setText(resID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.me_market_net, container, false);

        // selected runs before navigateBack, so the preference is already saved when the previous
        // screen returns.
        View.OnClickListener onClickItem = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment_Me_Market_Net.this.selected(v);
                BaseApplication.getInstance().getNetworkManager().navigateBack();
            }
        };

        m_ItemTimely = root.findViewById(R.id.market_net_item_timely);
        setItemTitle(m_ItemTimely, R.string.market_net_item_timely);
        m_ItemTimely.setOnClickListener(onClickItem);

        m_ItemNormal = root.findViewById(R.id.market_net_item_normal);
        setItemTitle(m_ItemNormal, R.string.market_net_item_normal);
        m_ItemNormal.setOnClickListener(onClickItem);

        m_ItemThrift = root.findViewById(R.id.market_net_item_thrift);
        setItemTitle(m_ItemThrift, R.string.market_net_item_thrift);
        m_ItemThrift.setOnClickListener(onClickItem);

        // The platform sets the default: NORMAL on GENERAL, REALTIME otherwise. A stored value
        // then overrides it. An empty or unknown stored text makes valueOf throw, and the catch
        // keeps the platform default. For example, a stored "SAVING" marks the thrift row.
        AppDefine.Quote_SnapShot defaultSnapshot = AppDefine.Quote_SnapShot.NORMAL;

        if(AppSettings.Platform.getPlatform() != AppSettings.Platform.GENERAL) {
            defaultSnapshot = AppDefine.Quote_SnapShot.REALTIME;
        }
        View checkedItem = null;
        try {
            defaultSnapshot = AppDefine.Quote_SnapShot.valueOf(PrefCache.getInstance().getPref("Quote_SnapShot", PrefConstants.cacheName, ""));
        }catch (Exception e) {

        }
        // Every enum case listed marks its row's check image. Any other value leaves checkedItem
        // null, so no row is marked.
        switch (defaultSnapshot){
            case REALTIME: checkedItem = m_ItemTimely.findViewById(R.id.market_net_row_img_profilling);
                break;
            case NORMAL: checkedItem = m_ItemNormal.findViewById(R.id.market_net_row_img_profilling);
                break;
            case SAVING: checkedItem = m_ItemThrift.findViewById(R.id.market_net_row_img_profilling);
                break;
        }

        if (checkedItem != null) {
            checkedItem.setVisibility(View.VISIBLE);
        }

        TitleBarHelper.setTitleText(root, R.string.market_net_title);
        return root;
    }
}
