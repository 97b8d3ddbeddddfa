/*
 * Inflates a test screen holding four buttons and routes all their clicks to onClick, which acts
 * only on btn_h by asking the application's network manager to show view 86031 with no arguments.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.gallerex.app.BaseApplication;
import com.gallerex.forex.R;

public class Fragment_IM_VideoTestList extends BaseFragment implements View.OnClickListener
{
    private final String TAG = "Fragment_IM_VideoPlayer";

    @Override
    public void loginOK() {

    }

    private Button btn_h,btn_v,btn_live,btn_origin;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Each button must exist in layout_chatroom_videotest, because the findViewById result is used
     * without a null check; the fragment itself is the listener for all four.
     */
    private void initView(LayoutInflater inflater, View parent){
        btn_h = (Button) parent.findViewById(R.id.btn_h);
        btn_h.setOnClickListener(this);
        btn_v = (Button) parent.findViewById(R.id.btn_v);
        btn_v.setOnClickListener(this);
        btn_live = (Button) parent.findViewById(R.id.btn_live);
        btn_live.setOnClickListener(this);
        btn_origin = (Button) parent.findViewById(R.id.btn_origin);
        btn_origin.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_chatroom_videotest, container, false);
        initView(inflater, rootView);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id; ids without a case fall through the switch and do
        // nothing.
        switch (v.getId()){
            case R.id.btn_h:
                BaseApplication.getInstance().getNetworkManager().showView(86031, null, false);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
