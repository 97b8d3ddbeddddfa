/*
 * Shows the user's trading accounts, each row offering a password change. onCreate adds a single
 * TraderAccount named from a string resource, and onViewCreated binds the list to AccountAdapter
 * and sets the title. Every row shows the id from ScTraderManager.getTraderId() and sends its
 * button to Fragment_Reset_Password.resetTraderPassword. The static show method opens this screen
 * through the network manager by view id.
 */
package com.gallerex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.core.manager.data.order.ScTraderManager;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Capital_Account_Management extends BaseFragment {

    private ListView mLvAccount;
    
    /**
     * The adapter is built on this same list, so the entry added in onCreate is what the rows
     * display.
     */
    private List<TraderAccount> accountList = new ArrayList<TraderAccount>();
    
    private static final String KEY_ACCOUNT_ARRAY = "key.account.array";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added in onCreate rather than onViewCreated, so recreating the view does not add a
        // second entry.
        accountList.add(new TraderAccount(getString(R.string.fdt_trader)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_capital_account_management, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        mLvAccount = (ListView)root.findViewById(R.id.listview);
        mLvAccount.setAdapter(new AccountAdapter(getContext(), accountList));
        TitleBarHelper.setupTitleBar(root, getString(R.string.me_account_capital_account_management));
    }

    @Override
    public void loginOK() {

    }

    /**
     * Opens the screen by view id with no arguments, so callers need no instance.
     */
    public static void show() {
        BaseApplication.getInstance().getNetworkManager().showView(70035, null, false);
    }

    private void resetPassword() {
        Fragment_Reset_Password.resetTraderPassword();
    }
    
    /**
     * Parcelable account entry. The public constructor sets only name, so avatarUrl stays null and
     * is written as null.
     */
    static class TraderAccount implements Parcelable {

        /** 交易账户头像Url */
        public String avatarUrl;
        /** 交易账户名称 */
        public String name;

        /**
         * Reads fields in the same order writeToParcel writes them, avatarUrl then name; changing
         * one order without the other swaps the values.
         */
        private TraderAccount(Parcel in) {
            avatarUrl = in.readString();
            name = in.readString();
        }
        
        public TraderAccount(String name) {
            this.name = name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(avatarUrl);
            dest.writeString(name);
        }

        public static final Parcelable.Creator<TraderAccount> CREATOR =
                new Parcelable.Creator<TraderAccount>() {
                    @Override
                    public TraderAccount[] newArray(int size) {
                        return new TraderAccount[size];
                    }

                    @Override
                    public TraderAccount createFromParcel(Parcel source) {
                        return new TraderAccount(source);
                    }
                };
    }
    
    class AccountAdapter extends ArrayAdapter<TraderAccount> {

        public AccountAdapter(Context context, List<TraderAccount> objects) {
            // Resource id 0 is passed because getView inflates its own row layout instead of
            // relying on the adapter default.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TraderAccount item = getItem(position);
            // Recycled rows are reused. The name, id and click listener are set again on every
            // bind, so no stale row values remain.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_capital_account_management_item, parent, false);
            }
            TextView tvName = (TextView)convertView.findViewById(R.id.tv_name);
            TextView tvCode = (TextView)convertView.findViewById(R.id.tv_code);
            Button btnModifyPwd = (Button)convertView.findViewById(R.id.btn_modify_password);
            tvName.setText(item.name);
            // Every row shows the same id from ScTraderManager, whichever account the row holds.
            tvCode.setText(ScTraderManager.getTraderId());
            btnModifyPwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetPassword();
                }
            });
            return convertView;
        }
    }
}
