/*
 * Hosts another fragment, chosen by class name from the arguments, under a title bar with the
 * given title. onCreate reads the title, class name, quick-trade flag and optional broker item.
 * onCreateView builds the child by reflection and places it in ll_container, passing on the flag
 * and broker item. While resumed, the container is registered on the connect manager's bus and
 * handles broker login events. On a manual success it navigates back in quick-trade mode, or
 * otherwise shows view 10007 and selects tab index 3. Failures show a message.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallerex.common.log.LogUtils;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.order.BrokerLoginManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.util.PromptToast;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.web.manager.data.BrokerItem;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class Fragment_Container extends BaseFragment implements View.OnClickListener {
	public static final String FRAGMENT_CONTAINER_CLASS = "fragment_container_class";
	public static final String FRAGEMNT_CONTAINER_TITLE = "fragment_container_title";
	public static final String FRAGMENT_CONTAINER_QUICK = "quick_trade";
	private String className;
	private String title;
	private boolean quick_trade = false;

	private BrokerItem mBrokerItem;
	
	public void onEventMainThread(BrokerLoginManager.LoginEvent e)
	{
		// Events from automatic logins are ignored; only user-started logins give feedback.
		if(!e.autoLogin){
			if(e.success){
				PromptToast.showResultMessage(R.string.bind_success,true);
				if(quick_trade){
					ForexApplication.getInstance2().getNetworkManager().navigateBack();
				}
				else
				{
					ForexApplication.getInstance2().getNetworkManager().showView(10007, null, false);					
					ForexApplication.getInstance2().getNetworkManager().selectTabByIndex(3);
				}
			}
			else if(DataManager.getInstance().getStore().isLoggedIn() && e.msg != null){
				PromptToast.showResultMessage(e.msg, false);
			}else
			PromptToast.showResultMessage(R.string.bind_fail,false);
		}
	}
	

	@Override
	public void onResume() {
		super.onResume();
		ForexApplication.getInstance2().getConnectManager().getEventBus().register(this);
		LogUtils.debug("jdoe","Fragment_Container is resume");
	}

	@Override
	public void onPause() {
		super.onPause();
		ForexApplication.getInstance2().getConnectManager().getEventBus().unregister(this);
		LogUtils.debug("jdoe","Fragment_Container is pause");
	}

	@Override
	public void loginOK() {
		// do nothing
	}

	@Override
	public int getStatusBarColor() {
		// Color resource used for this screen's status bar.
		return R.color.live_account_backgroud;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			if (getArguments().containsKey(FRAGEMNT_CONTAINER_TITLE)) {
				title = getArguments().getString(FRAGEMNT_CONTAINER_TITLE);
			}
			if (getArguments().containsKey(FRAGMENT_CONTAINER_CLASS)) {
				className = getArguments().getString(FRAGMENT_CONTAINER_CLASS);
			}
			if (getArguments().containsKey(FRAGMENT_CONTAINER_QUICK)) {
				quick_trade = getArguments().getBoolean(FRAGMENT_CONTAINER_QUICK);
			}
			if (getArguments().containsKey("broker_item")) {
				mBrokerItem = (BrokerItem) getArguments().getSerializable("broker_item");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_container, null, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		TitleBarHelper.setupTitleBar(view, title);
		addFragment();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			ForexApplication.getInstance2().getNetworkManager().navigateBack();
			break;

		default:
			break;
		}
	}

	/**
	 * When createFragment returns null nothing is added and the container stays empty.
	 */
	private void addFragment() {
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		BaseFragment fragment = createFragment(className);
		if (fragment != null) {
			// The child gets a fresh Bundle holding only the quick flag and, when present, the
			// broker item; title and class name are not passed.
			Bundle args = new Bundle();
			args.putBoolean(FRAGMENT_CONTAINER_QUICK, quick_trade);
			if(mBrokerItem != null){
				args.putSerializable("broker_item", mBrokerItem);
			}
			fragment.setArguments(args);
			// Replacing with the class name as tag keeps at most one child in ll_container.
			fragmentTransaction.replace(R.id.ll_container, fragment, className);
			fragmentTransaction.commit();
		}
	}

	// Names without a "com." prefix are resolved in this package
	private BaseFragment createFragment(String fragmentClassName) {
		BaseFragment mframe = null;
		try {
			String packageName = "";
			// "Fragment_Check_Update" becomes "com.gallerex.fragments.Fragment_Check_Update",
			// while "com.x.Y" is used as given.
			if (!fragmentClassName.startsWith("com.")) {
				packageName = "com.gallerex.fragments." + fragmentClassName;
			} else {
				packageName = fragmentClassName;
			}
			Class<?> loadClass = Class.forName(packageName);
			// The class needs a public no-argument constructor; any listed reflection failure is
			// printed, and null is returned.
			Constructor<?> constructor = loadClass.getConstructor();
			mframe = (BaseFragment) constructor.newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return mframe;
	}

}
