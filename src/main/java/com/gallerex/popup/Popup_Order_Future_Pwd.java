/*
 * Asks for the password of the FC market's broker account and starts a login with it. show()
 * labels the dialog with the vendor broker's name, the account id held by the FC market's
 * BrokerLoginManager and the broker icon, then displays it. Confirm rejects an empty password with
 * a toast; otherwise it passes the password to that same manager's login and closes. Cancel only
 * closes, and no result is reported back to the caller.
 */
package com.gallerex.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallerex.common.AppSettings;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.order.BrokerLoginManager;
import com.gallerex.core.manager.data.social.manager.BrokerManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.util.PromptToast;
import com.gallerex.web.manager.data.BrokerItem;

public class Popup_Order_Future_Pwd implements View.OnClickListener {
    private PopupDialog m_popup;
    private View m_view;
    private Context m_context;
    private EditText m_etPwdEditView;

    private TextView m_tvTitleView;
    private FDTImageView m_IvVendorLogo;

    public Popup_Order_Future_Pwd(Context context) {

        m_context = context;

        m_popup = new PopupDialog(context, android.R.style.Theme_Translucent_NoTitleBar);

        FrameLayout layout = new FrameLayout(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        m_view = inflater.inflate(R.layout.popup_order_future_pwd, layout);

        m_tvTitleView = (TextView) m_view.findViewById(R.id.order_future_pwd_vendor);
        m_etPwdEditView = (EditText) m_view.findViewById(R.id.future_pwd);
        m_IvVendorLogo = (FDTImageView) m_view.findViewById(R.id.iv_vendor_logo);

        m_view.findViewById(R.id.cancel).setOnClickListener(this);
        m_view.findViewById(R.id.btn_confirm).setOnClickListener(this);

        m_popup.setContent(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT), Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            m_popup.dismiss();
        } else if (id == R.id.btn_confirm) {
            // Not trimmed, so a password of only spaces is not treated as empty.
            String sPwd = m_etPwdEditView.getText().toString();
            if (TextUtils.isEmpty(sPwd)) {
                PromptToast.showResultMessage(R.string.popup_order_live_pwd_edit_hint, false);
            } else {
                BrokerLoginManager manager = DataManager.getInstance().getOrderManager().getMarketState(AppSettings.Market.FC.name());
                // Only the password comes from the field; the account id and broker are reused
                // from the manager.
                manager.login(manager.getAccountId(), sPwd, manager.getBroker(), false);
                // Closes right after starting the login, without waiting for its result.
                m_popup.dismiss();
            }
        }
    }

    public void show() {
        BrokerItem brokerItem = BrokerManager.getVendorBroker();
        // With no vendor broker, the title and logo keep whatever the layout or an earlier show()
        // left there.
        if (brokerItem != null) {
            BrokerLoginManager manager = DataManager.getInstance().getOrderManager().getMarketState(AppSettings.Market.FC.name());
            String title = brokerItem.getBrokername() + "(" + manager.getAccountId() + ")";
            m_tvTitleView.setText(title);
            // Loads the icon at 20 dp converted to pixels.
            m_IvVendorLogo.setImageUrl(brokerItem.getIcon(), ForexApplication.dpToPx(20));
        }
        m_popup.show();
    }

}
