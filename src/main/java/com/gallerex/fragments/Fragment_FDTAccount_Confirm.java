/*
 * Shows a confirmation screen with three choices, each of which forwards the fragment's arguments
 * bundle to another screen through the network manager's showView. "Yes" passes the bundle
 * unchanged. "No" adds the Customize sign-up mode and IsPhase1Tag. Close sets LoginPageMode to
 * INDEX and drops VerifyTag and VerifyMail. All three handlers use the bundle read in onCreate.
 */
package com.gallerex.fragments;

import com.gallerex.app.BaseApplication;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallerex.forex.R;

public class Fragment_FDTAccount_Confirm extends BaseFragment
{
    /**
     * Taken from getArguments in onCreate. It is null when no arguments were set, and the "No" and
     * close handlers write into this same object.
     */
    private Bundle m_bundle = null;
    
    public Fragment_FDTAccount_Confirm()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        m_bundle = getArguments();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fdtaccount_confirm, null);
        // Each image is set inside its own try block. If either fails, including with
        // OutOfMemoryError, that image is simply left unset and the buttons below are still wired.
        try
        {
            ImageView title_bg = (ImageView) rootView.findViewById(R.id.fdtaccount_confirm_img_title_bg);
            title_bg.setImageResource(R.drawable.fdtaccount_title_bg);
        }
        catch(OutOfMemoryError e)
        {
            e.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            ImageView img_title = (ImageView) rootView.findViewById(R.id.fdtaccount_confirm_img_title);
            img_title.setImageResource(R.drawable.fdtaccount_title);
        }
        catch(OutOfMemoryError e)
        {
            e.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        View tv_yes = rootView.findViewById(R.id.fdtaccount_confirm_tv_yes);
        tv_yes.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                BaseApplication.getInstance().getNetworkManager().showView(86015, m_bundle, false); 
            }
        });
        
        View tv_no = rootView.findViewById(R.id.fdtaccount_confirm_tv_no);
        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // These keys go into the arguments bundle itself, so they stay in it after the
                // click.
                m_bundle.putSerializable("SignUpModeTag", Fragment_SignUP.SignUpMode.Customize);
                m_bundle.putBoolean("IsPhase1Tag", true);
                BaseApplication.getInstance().getNetworkManager().showView(99998, m_bundle, false); 
            }
        });

        View img_close = rootView.findViewById(R.id.fdtaccount_confirm_img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                m_bundle.putString("LoginPageMode", Fragment_Login_New.LoginPageMode.INDEX.toString());
                // The verification keys are removed before the bundle is passed on, so the target
                // screen does not receive them.
                m_bundle.remove("VerifyTag");
                m_bundle.remove("VerifyMail");
                BaseApplication.getInstance().getNetworkManager().showView(70001, m_bundle, false);
            }
        });

        return rootView;
    }
    
    @Override
    public void loginOK()
    {
        
    }
}
