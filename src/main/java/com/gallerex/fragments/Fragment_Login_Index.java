/*
 * Login landing page whose sign-up and sign-in buttons ask a listener to switch the parent's
 * content to the matching LoginPageMode. The listener comes from the constructor or, when the
 * no-argument constructor was used, from the parent Fragment_Login_New's m_loginEvent in
 * onCreateView.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallerex.forex.R;

public class Fragment_Login_Index extends Fragment {
	private Fragment_Login_New.LoginEvent m_listener;
	
	/**
	 * The system recreates fragments through this constructor. m_listener is then taken from the
	 * parent Fragment_Login_New.
	 */
	public Fragment_Login_Index() {
		
	}
	
	public Fragment_Login_Index(Fragment_Login_New.LoginEvent listener) {
		m_listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Only fills the listener when none was passed in; if the parent is some other fragment,
		// it stays null.
		if (m_listener == null && getParentFragment() instanceof Fragment_Login_New)
			m_listener = ((Fragment_Login_New) getParentFragment()).m_loginEvent;
		
		View view = inflater.inflate(R.layout.login_main_index, null);
		
		// Catching OutOfMemoryError while decoding the logo lets the page still show its buttons
		// when the image cannot be loaded.
		try {
			ImageView img = (ImageView) view.findViewById(R.id.login_main_index_img_logo);
			img.setImageResource(R.drawable.login_logo);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		
		view.findViewById(R.id.login_main_index_btn_signup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener, the click does nothing instead of throwing.
				if(m_listener != null)
					m_listener.switchContent(Fragment_Login_New.LoginPageMode.SIGNUP);
			}
		});
		
		view.findViewById(R.id.login_main_index_btn_signin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_listener != null)
					m_listener.switchContent(Fragment_Login_New.LoginPageMode.SIGNIN);
			}
		});
		
		return view;
	}
}
