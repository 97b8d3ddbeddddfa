package com.gallerex.common.deeplink;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DeepLinkFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.common.ui.menu.MenuItem;
import com.gallerex.common.net.NetworkStateHelper;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.core.EventBusOwner;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.fragments.BaseFragment;
import com.gallerex.fragments.Fragment_Main;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Handle all navigation to views, external view.
 * To get current fragment, subclass can use getCurrentFragment();
 */
public class ViewManager extends EventBusOwner {
	private BaseFragment.FDTFragmentController fragmentController;
	private DeepLinkHandler linkHandler;
	private RelativeLayout transitionLayout = null;
	private RelativeLayout rootLayout = null;
	private FrameLayout contentLayout = null;
	private ImageView transitionImage = null;
	private Fragment_Main mainFragment;

	private boolean pendingTransition = false;
	private int lastTabIndex = -1; // (tab index)
	private int rootViewID = AppSettings.appCode;

	public ViewManager() {
	}

	protected int getBackStackDepth() {
		return BaseApplication.getInstance().getCurrentActivity().getSupportFragmentManager().getBackStackEntryCount();
	}

	private void navigateToView(int viewID, Bundle fragArgs, boolean asOrientView) {
		PopupDialog.dismissAll();
		if (fragArgs == null) {
			fragArgs = new Bundle();
		}

		// handle view_id translation
		int tabIndex = -1; // (tab index)
		// These four tab IDs all open view 10007 and differ only in the tab index saved under
		// "TabHost". For example, 99995 becomes view 10007 with "TabHost" = "1".
		if (viewID == 99992) {
			// learn tab
			viewID = 10007;
			tabIndex = 0;
		} else if (viewID == 99995) {
			// trade tab
			viewID = 10007;
			tabIndex = 1;
		} else if (viewID == 99980) {
			// tool tab
			viewID = 10007;
			tabIndex = 2;
		} else if (viewID == 99600) {
			// more tab
			viewID = 10007;
			tabIndex = 3;
		}
		if (tabIndex >= 0) {
			PrefCache.getInstance().putCache("TabHost",
					String.valueOf(tabIndex));
		}

		if (BaseApplication.getInstance().shouldInterceptBundle(fragArgs)) {
			// should intercept
			PrefCache.getInstance().removeCached("DeepLink");
			return;
		}

		BaseApplication.getInstance().getCurrentActivity()
				.hideSoftKeyboard();
		FragmentManager fragManager = BaseApplication.getInstance().getCurrentActivity().getSupportFragmentManager();
		if (this.getBackStackDepth() <= 0) {
			transitionLayout.setVisibility(View.INVISIBLE);
		}

		// The flag is read and cleared before any branch runs, so a pending transition affects
		// only this one navigation.
		boolean isPendingTransition = pendingTransition;
		pendingTransition = false;

		// open certain View
		MenuItem parentItem = BaseApplication.getInstance().getLocalDataManager().getMenuItem(viewID);
		if (parentItem != null) {
			String needLogin = parentItem.getValue("IsNeedLogin");
			if (needLogin != null && needLogin.equals("Y") && BaseApplication.getInstance().isReady()) {
				// need to perform login first, then execute pending
				// view later by with ViewID and TabIndex in fragment args
				if (fragArgs == null) {
					fragArgs = new Bundle();
				}
				// save open view information to fragArgs
				fragArgs.putInt("ViewID", viewID);
				// also store current tab
				if (isPendingTransition) {
					if (mainFragment != null) {
						fragArgs.putString("TabIndex", String.valueOf(mainFragment.getCurrentTab()));
					}
					selectTabByIndex(lastTabIndex);
				}
				BaseApplication.getInstance().getNetworkManager().showView(70001, fragArgs, false);

			} else if (viewID == 70001 && !BaseApplication.getInstance().isReady()) {
				// show a system message instead of the login view
				if (!NetworkStateHelper.isNetworkConnected(BaseApplication.getInstance())) {
					String msg = BaseApplication.getInstance().getString(ResourceCache.getStringId(BaseApplication.getInstance(), "sys_no_network"));
					BaseApplication.getInstance().getCurrentActivity().showToast(msg, false);

				} else {
					String msg = BaseApplication.getInstance().getString(ResourceCache.getStringId(BaseApplication.getInstance(), "sys_network_login"));
					BaseApplication.getInstance().getCurrentActivity().showToast(msg, false);
				}

			} else {
				if (asOrientView) {
					// Orientation fragment
					BaseFragment fragment = createFragmentByName(parentItem.getValue("OrientFragmentName"));
					if (fragment != null) {
						fragment.setMenuItem(parentItem);
						fragment.setArguments(fragArgs);
						this.showFragment(fragment);
					}

				} else {
					if (this.getBackStackDepth() > 0) {
						// use last fragment if possible, not adding new one
						if (parentItem.getValue("IsAddTab").equals("Y") || (getFragmentByTag(0) != null && parentItem.getValue("FragmentName").equals(getFragmentByTag(0).getClass().getSimpleName()))) {
							BaseFragment fragmentToPop = null;
							List<Fragment> fragList = fragManager.getFragments();
							for (Fragment fragment : fragList) {
								if (fragment != null
										&& parentItem.equals(((BaseFragment) fragment)
												.getMenuItem())
										&& !(fragment instanceof DeepLinkFragment)) {
									fragmentToPop = (BaseFragment) fragment;
									if (fragArgs != null
											&& fragmentToPop
													.getArguments() != null) {
										fragmentToPop.getArguments().putAll(
												fragArgs);
									}
									break;
								}
							}
							// We already have this menu item
							if (fragmentToPop != null) {
								try {
									// Each fragment's "ViewManagerViewKey" holds the back-stack
									// depth at which it was pushed, and that is also the name of
									// its entry. Popping the entry one above it, inclusive, makes
									// this fragment current again. For example, a fragment pushed
									// at depth 2 has key "2", so popping "3" inclusive removes
									// entries "3" and above. A missing or non-numeric key is
									// ignored, and the method returns either way without pushing a
									// new fragment.
									int reloadIndex = Integer.parseInt((String) fragmentToPop
											.getReloadData().get(
													"ViewManagerViewKey")) + 1;
									fragManager.popBackStackImmediate(String.valueOf(reloadIndex),
											FragmentManager.POP_BACK_STACK_INCLUSIVE);

								} catch (Exception e) {
									// No need to handle.
								}
								return;
							} else {
								BaseFragment fragment = createFragmentByName(parentItem
										.getValue("FragmentName"));
								if (fragment != null) {
									fragment.setMenuItem(parentItem);
									fragment.setArguments(fragArgs);
									this.showFragment(fragment);
								}
								return;
							}
						} else {
							BaseFragment fragment = createFragmentByName(parentItem
									.getValue("FragmentName"));
							if (fragment != null) {
								fragment.setMenuItem(parentItem);
								fragment.setArguments(fragArgs);
								this.showFragment(fragment);
							}
						}
					} else {
						// Main
						BaseFragment fragment = createFragmentByName(parentItem
								.getValue("FragmentName"));
						if (fragment != null) {
							fragment.setMenuItem(parentItem);
							fragment.setArguments(fragArgs);
							this.showFragment(fragment);
						}
					}
				}
			}
		}
	}

	/**
	 * Open a url
	 * @param urlString
	 */
	public static void openExternalUrl(String urlString) {
		try {
			Uri uri = Uri.parse(urlString);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			BaseApplication.getInstance().getCurrentActivity().startActivity(intent);

		} catch (Exception e) {
		}
	}

	private Fragment getFragmentByTag(int index) {
		// Tag lookups return null when the back stack is empty.
		if (this.getBackStackDepth() > 0) {
			return BaseApplication.getInstance().getCurrentActivity().getSupportFragmentManager().findFragmentByTag(Integer.toString(index));
		}
		return null;
	}

	/**
	 * Create a fragment by its class name; names not starting with "com."
	 * are looked up in the fragments package
	 * @param fragmentName
	 * @return the fragment
	 */
	private BaseFragment createFragmentByName(String fragmentName) {
		String packageName = "com.gallerex.fragments";

		try {
			Class<?> classDefinition = null;
			// Names starting with "com." are loaded as full class names. Any other name is
			// prefixed with the fragments package, so "Fragment_Main" loads
			// "com.gallerex.fragments.Fragment_Main". The class needs a public no-argument
			// constructor. Reflection failures are logged and give null, which every caller
			// checks.
			if (fragmentName.startsWith("com.")) {
				classDefinition = Class.forName(fragmentName);
			} else {
				classDefinition = Class.forName(packageName + "."
						+ fragmentName);
			}
			Constructor<?> constructor = classDefinition.getConstructor();
			BaseFragment fragment = (BaseFragment) constructor.newInstance();
			fragment.setFDTFragmentController(fragmentController);
			return fragment;

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Called in main Activity to initialize some views.
	 */
	public void initViews() {
		BaseActivity activity = BaseApplication.getInstance().getCurrentActivity();

		transitionLayout = (RelativeLayout) BaseApplication.getInstance().getCurrentActivity().findViewById(ResourceCache.getViewId(activity, "main_rl_transition"));
		transitionLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch keeps the views underneath from reacting while the overlay
				// is visible.
				return true;
			}
		});
		rootLayout = (RelativeLayout) BaseApplication.getInstance().getCurrentActivity().findViewById(ResourceCache.getViewId(activity, "main_rl_root"));
		transitionImage = (ImageView) BaseApplication.getInstance().getCurrentActivity().findViewById(ResourceCache.getViewId(activity, "main_img_transition"));
		contentLayout = (FrameLayout) BaseApplication.getInstance().getCurrentActivity().findViewById(android.R.id.tabcontent);

		activity.getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {
				BaseFragment currentFragment = getCurrentFragment();
				if (currentFragment != null && currentFragment.getMenuItem() != null) {
					// Leaving a landscape screen for a fragment whose menu item is not rotatable
					// forces portrait again. Every back-stack change with a current menu item also
					// hides the transition overlay.
					if (currentFragment.getMenuItem().isRotatable() == false) {

						if (BaseApplication.getInstance().getCurrentActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
							BaseApplication.getInstance().getCurrentActivity()
									.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						}
					}

					// hide transition layout when going back to Main Fragment
					hideTransitionOnUiThread();
				}
			}
		});

		onInit();
	}

	/**
	 * Subclass can override to handle initial logic
	 */
	public void onInit() {

	}
	
	/**
	 * Subclass can override
	 */
	public void onReady() {

	}

	/**
	 * Select the tab by tab index
	 * @param index
	 */
	public void selectTabByIndex(int index) {
		if (mainFragment != null) {
			mainFragment.setDisplayTabByIndex(index);
		}
	}

	/**
	 * Open the view with the given view ID
	 * @param viewID
	 * @param fragArgs
	 * @param asOrientView
	 */
	public void showView(int viewID, Bundle fragArgs, boolean asOrientView) {
		if (asOrientView) {
			// TODO: open orientation view instead
			navigateToView(viewID, fragArgs, false);
		} else {
			navigateToView(viewID, fragArgs, false);
		}
	}

	/**
	 * Back fragment by the count given.
	 * @param count
	 * @param shouldConsiderOrientation
	 */
	public void popBackStackCount(int count, boolean shouldConsiderOrientation) {
		try {
			BaseApplication.getInstance().getCurrentActivity().hideSoftKeyboard();
			FragmentManager manager = BaseApplication.getInstance().getCurrentActivity()
					.getSupportFragmentManager();
			// Walks from the top of the stack downward and skips the current fragment. Without
			// orientation handling, only fragments whose menu item has IsAddHistory "Y" count
			// toward count. Any count of 1 or less pops to the first qualifying fragment.
			for (int i = this.getBackStackDepth() - 1; i >= 0; i--) {
				Fragment fragment = getFragmentByTag(i);
				if (fragment != null
						&& !fragment.equals(this.getCurrentFragment())) {
					BaseFragment baseFragment = (BaseFragment) fragment;
					if (shouldConsiderOrientation) {
						if (count <= 1) {
							manager.popBackStackImmediate(String.valueOf(i + 1),
									FragmentManager.POP_BACK_STACK_INCLUSIVE);
							return;
						} else {
							count--;
						}
					} else {
						MenuItem menuItem = baseFragment.getMenuItem();
						if (menuItem != null && "Y".equals(menuItem.getValue("IsAddHistory"))) {
							if (count <= 1) {
								manager.popBackStackImmediate(
										String.valueOf(i + 1),
										FragmentManager.POP_BACK_STACK_INCLUSIVE);
								return;
							} else {
								count--;
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Navigate to a URL
	 * Urls with scheme "http" are opened in an external browser.
	 * @param urlString
	 */
	public void openUrl(String urlString) {
		this.handleUrl(urlString, false, false);
	}
	
	/**
	 * Navigate to a URL after letting the deep link handler rewrite it
	 * @param uri
	 * @param bReplace
	 */
	public void openUrlWithRewrite(String uri, boolean bReplace) {
		this.handleUrl(uri, false, true);
	}
	
	/**
	 * Show tansition overlay
	 * @param needImage
	 */
	public void showTransition(boolean needImage) {
		if (needImage) {
			rootLayout.setDrawingCacheEnabled(true);
			try {
				// The snapshot is copied because the drawing cache is released when it is disabled
				// in the finally block. If memory runs out, the overlay is shown with no image.
				Bitmap bm = Bitmap.createBitmap(rootLayout.getDrawingCache());
				transitionImage.setBackgroundDrawable(new BitmapDrawable(bm));

			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				// recover the layout
				transitionImage.setBackgroundDrawable(null);

			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				rootLayout.setDrawingCacheEnabled(false);
			}

		} else {
			// remove the transition image
			Drawable backgroundDrawable = transitionImage.getBackground();
			if (backgroundDrawable != null
					&& backgroundDrawable instanceof BitmapDrawable) {
				// The bitmap is detached from the view before it is recycled, so the view never
				// draws a recycled bitmap.
				transitionImage.setBackgroundDrawable(null);
				((BitmapDrawable) backgroundDrawable).getBitmap().recycle();
			}
		}

		transitionLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Show the fragment
	 * @param fragment
	 */
	private void showFragment(BaseFragment fragment) {
		if (fragment != null) {
			try {
				// Add last entry for this tab
				String tag = Integer.toString(this.getBackStackDepth());
				fragment.setReloadData("ViewManagerViewKey", tag);

				BaseActivity currentActivity = BaseApplication.getInstance().getCurrentActivity();
				FragmentTransaction ft = currentActivity.getSupportFragmentManager().beginTransaction();

				// Both branches push the same way: the new fragment replaces the content view
				// under its tag and is added to the back stack. Slide animations are used only
				// when the current fragment's menu item is animated.
				if (currentActivity.getSupportFragmentManager().getFragments() != null) {
					if (getCurrentFragment() != null && getCurrentFragment().getMenuItem().isAnimated()) {
						ft.setCustomAnimations(R.anim.fragslide_right_in,
								R.anim.fragslide_left_out, R.anim.fragslide_left_in,
								R.anim.fragslide_right_out);
					}
					ft.replace(contentLayout.getId(), fragment, tag);
					// Add history: push entry in the backstack
					ft.addToBackStack(tag);
					ft.commit();

				} else {

					if (getCurrentFragment() != null && getCurrentFragment().getMenuItem().isAnimated()) {
						ft.setCustomAnimations(R.anim.fragslide_right_in,
								R.anim.fragslide_left_out, R.anim.fragslide_left_in,
								R.anim.fragslide_right_out);
					}

					// whenever Main is not the current fragment, replace
					ft.replace(contentLayout.getId(), fragment, tag);

					// Add history: push entry in the backstack
					ft.addToBackStack(tag);
					ft.commit();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public BaseFragment getCurrentFragment() {
		BaseFragment currentFragment = null;
		currentFragment = (BaseFragment) BaseApplication.getInstance().getCurrentActivity().getSupportFragmentManager().findFragmentById(contentLayout.getId());
		return currentFragment;
	}
	
	/**
	 * Select the tab by view ID
	 * @param viewID
	 */
	public void selectTabByViewId(int viewID) {
		if (mainFragment != null) {
			mainFragment.setDisplayTabByViewID(viewID);
		}
	}

	/**
	 * Hide transition
	 */
	public void hideTransition() {
		transitionLayout.setVisibility(View.INVISIBLE);

		// remove the transition image
		Drawable backgroundDrawable = transitionImage.getBackground();
		if (backgroundDrawable != null
				&& backgroundDrawable instanceof BitmapDrawable) {
			// The image is detached before its bitmap is recycled, for the same reason as in
			// showTransition.
			transitionImage.setBackgroundDrawable(null);
			((BitmapDrawable) backgroundDrawable).getBitmap().recycle();
		}
	}

	/**
	 * Hide transition on UI thread
	 */
	public void hideTransitionOnUiThread() {
		// View changes must run on the main thread. Off the main thread, nothing is hidden if
		// there is no current activity.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			BaseActivity activity = BaseApplication.getInstance().getCurrentActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideTransition();
					}
				});
			}
		} else {
			hideTransition();
		}
	}

	/**
	 * Get current tab index
	 * @return
	 */
	public int getCurrentTab() {
		// Without a Main fragment the tab index reads as 0.
		return mainFragment == null ? 0 : mainFragment.getCurrentTab();
	}

	/**
	 * Navigate back from current fragment
	 */
	public void navigateBack() {
		try {
			BaseApplication.getInstance().getCurrentActivity().hideSoftKeyboard();
			FragmentManager manager = BaseApplication.getInstance().getCurrentActivity()
					.getSupportFragmentManager();

			for (int i = this.getBackStackDepth() - 1; i >= 0; i--) {
				Fragment fragment = getFragmentByTag(i);
				if (popHistoryEntry(manager, fragment, i)) {
					return;
				}
			}

			// got the last one in stack, still not found "IsAddHistory"="Y"
			// so still continue process FragList -> possibly OrientFrag > Frag
			List<Fragment> fragList = manager.getFragments();
			// After the back stack is exhausted, attached fragments are tried from last to first.
			// Each list index is used as the back-stack name base, as in the first loop.
			for (int i = fragList.size() - 1; i >= 0; i--) {
				if (popHistoryEntry(manager, fragList.get(i), i)) {
					return;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pop back the fragment and back stack history. Return <code>true</code> when
	 * history entry is dealt, otherwise <code>false</code>
	 * @param manager
	 * @param fragment
	 * @param i
	 * @return whether the history entry is dealt
	 */
	private boolean popHistoryEntry(FragmentManager manager, Fragment fragment, int i) {
		if (fragment != null && !fragment.equals(getCurrentFragment())) {
			BaseFragment baseFragment = (BaseFragment) fragment;
			MenuItem menuItem = baseFragment.getMenuItem();
			if (menuItem != null && menuItem.getValue("IsAddHistory").equals("Y")) {
				if (baseFragment instanceof DeepLinkFragment) {
					((DeepLinkFragment) baseFragment).setIsBack(true);
				}

				// Popping "i+1" inclusive leaves the fragment tagged i on top. If no entry has
				// that name, the view from Main's current fragment ID is opened instead, or view
				// 10007 when there is no Main.
				if (!manager.popBackStackImmediate(String.valueOf(i + 1),
						FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
					// fallback to run Main
					if (mainFragment != null) {
						navigateToView(mainFragment.getCurrentFragmentID(),
								null, false);

					} else {
						// default to home menu
						navigateToView(10007,
								null, false);
					}
				}

				return true;
			}
		}
		return false;
	}

	/**
	 * Set the view that is the app's home: goHome() returns to it.
	 * @param viewID
	 */
	public void setRootPage(int viewID) {
		rootViewID = viewID;
	}

	/**
	 * Go back to the home view.
	 */
	public void goHome() {
		showView(rootViewID, null, false);
	}

	/**
	 * Whether the home view is the current one
	 * @return
	 */
	public boolean isHomeShown() {
		BaseFragment currentFragment = getCurrentFragment();
		return currentFragment != null && currentFragment.getMenuItem() != null
				&& currentFragment.getMenuItem().getViewId() == rootViewID;
	}

	/**
	 * Whether the device has a network connection
	 * @return
	 */
	public boolean isConnected() {
		return NetworkStateHelper.isNetworkConnected(BaseApplication.getInstance());
	}

	/**
	 * The verify code page has handed over its result: leave the page, the screen below picks
	 * the code up.
	 */
	public void onVerifyCodeFetched() {
		BaseActivity activity = BaseApplication.getInstance().getCurrentActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					navigateBack();
				}
			});
		}
	}

	/**
	 * Set DeepLink delegate
	 * @param handler
	 */
	public void setDeepLinkHandler(DeepLinkHandler handler) {
		linkHandler = handler;
	}

	/**
	 * Set FDT fragment controller
	 * @param controller
	 */
	public void setFragmentController(BaseFragment.FDTFragmentController controller) {
		fragmentController = controller;
	}

	/**
	 * Set the main fragment
	 * @param mainFragment
	 */
	public void setMainFragment(Fragment_Main mainFragment) {
		this.mainFragment = mainFragment;
	}

	public void postViewChangeEvent(MenuItem item, BaseFragment fragment, int reloadIndex) {
		ViewChangeEvent event = new ViewChangeEvent();
		getEventBus().post(event);
	}

	/**
	 * Whether the current fragment and its menu item allow changing the orientation
	 * @return
	 */
	public boolean isOrientationChangeAllowed() {
		boolean allowed = false;
		BaseFragment currentFragment = getCurrentFragment();
		if (currentFragment != null) {
			MenuItem menuItem = currentFragment.getMenuItem();
			// Rotation needs a current fragment, a menu item marked rotatable, and the fragment's
			// own consent. Anything missing means false.
			if (menuItem != null && menuItem.isRotatable() && currentFragment.canChangeOrientation()) {
				allowed = true;
			}
		}
		return allowed;
	}

	/**
	 * Post on event when navigation is changed
	 */
	public static class ViewChangeEvent {

		/**
		 * The package-private constructor means events can only be created inside this package.
		 */
		ViewChangeEvent() {
		}
	}

	/***********************************************************************************************
	 **************** URL and DeepLinking ********************
	 **********************************************************************************************/
	
	/**
	 * Handle pending deep link url
	 * @return
	 */
	public boolean handlePendingDeepLink() {
		return this.handleUrl(PrefCache.getInstance().getCache("DeepLink", ""), true, false);
	}

	/**
	 * Handle regular url. If <code>shouldHandle</code> is set, all views of the deep link are
	 * stacked one by one; otherwise only the last view is shown.
	 * @param url
	 * @param shouldHandle
	 * @param shouldRewrite
	 * @return
	 */
	private boolean handleUrl(String url, boolean shouldHandle, boolean shouldRewrite) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}

		// rewrite url
		if (linkHandler != null && shouldRewrite) {
			url = linkHandler.resolveUrl(url);
		}

		// handle deep link
		if (url.contains("://fdt")) {
			ArrayList<Integer> viewList = new ArrayList<Integer>();
			Bundle args = new Bundle();
			delegateDeepLink(viewList, args, url);

			// skip to perform deep link operation
			if (BaseApplication.getInstance().shouldInterceptBundle(args)) {
				// intercept 
				PrefCache.getInstance().removeCached("DeepLink");
				return true;
			}

			String mkt = args.getString("mkt");
			// Only the trade and tool tab IDs cause the market from "mkt" to be subscribed.
			if (!TextUtils.isEmpty(mkt) && (viewList.contains(99980) || viewList.contains(99995))) {
				ForexApplication.getInstance2().getConnectManager().switchActiveQuote(
						MarketQuotes.getInstance(mkt));
			}

			// check appVersion
			String version = args.getString("a");
			// A negative comparison against the "a" parameter shows the update dialog. It also
			// drops the pending deep link, so the link is not replayed.
			if (!TextUtils.isEmpty(version) && CommonUtils.compareWithAppVersion(version) < 0) {
				// should prompt for update
				BaseApplication.getInstance().getCurrentActivity().showUpdateDialog();

				// cancel any further deep link handling
				PrefCache.getInstance().removeCached("DeepLink");
				return true;
			}

			if (viewList.size() > 0) {
				if (shouldHandle) {
					openDeepLinkTargets(viewList, args);
				} else {
					// Without shouldHandle, only the last view in the list is opened, and its tab
					// is selected.
					int viewID = viewList.get(viewList.size() - 1);
					showView(viewID, args, false);
					selectTabByViewId(viewID);
				}
				return true;
			}

		} else if (url.startsWith("http")) {
			// Open a URL, use openUrl API
			ViewManager.openExternalUrl(url);
			return true;
		}

		return false;
	}

	/**
	 * Delegate handle DeepLink
	 * @param viewID
	 * @param args
	 * @param url
	 * @return whether it is handled
	 */
	private boolean delegateDeepLink(ArrayList<Integer> viewID, Bundle args, String url) {
		return linkHandler != null ? linkHandler.handleDeepLink(viewID, args, url) : false;
	}

	/**
	 * Navigate to a view list
	 * @param viewList
	 * @param args
	 */
	private void openDeepLinkTargets(List<Integer> viewList, Bundle args) {
		PopupDialog.dismissAll();
		if (args == null) {
			args = new Bundle();
		}
		// The chain is opened only when the top activity's class name contains "MainActivity".
		// Otherwise nothing is shown and the pending "DeepLink" entry stays in PrefCache.
		if (((ActivityManager) BaseApplication.getInstance().getCurrentActivity().getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getClassName().contains("MainActivity")) {
			BaseApplication.getInstance().getCurrentActivity().hideSoftKeyboard();
			FragmentManager manager = BaseApplication.getInstance().getCurrentActivity().getSupportFragmentManager();
			if (this.getBackStackDepth() <= 0) {
				transitionLayout.setVisibility(View.INVISIBLE);
			}

			// Check if login is required
			boolean isLoginRequired = false;
			if (args != null
					&& "1".equals(args.getString("needLogin"))
					&& BaseApplication.getInstance().isReady()) {
				isLoginRequired = true;
			}

			if (!isLoginRequired) {
				for (Integer viewID : viewList) {
					MenuItem parentItem = BaseApplication.getInstance().getLocalDataManager().getMenuItem(viewID);
					if (parentItem != null) {
						String val = parentItem.getValue("IsNeedLogin");
						if (val != null && val.equals("Y")
								&& BaseApplication.getInstance().isReady()) {
							isLoginRequired = true;
							break;
						}
					}
				}
			}

			// When login is required, the whole chain is replaced by the login view 70001. The
			// pending "DeepLink" entry is left in PrefCache, so handlePendingDeepLink can replay
			// it later.
			if (isLoginRequired) {
				args = new Bundle();
				args.putInt("ViewID", -99999);

				viewList = new ArrayList<Integer>();
				viewList.add(70001);

				// With only one entry on the stack, the app's own view is put in front of the
				// login view, so that going back from login has somewhere to land.
				if (this.getBackStackDepth() == 1) {
					// when no other fragment on stack, include Main here to have proper back action 
					viewList.add(0, AppSettings.appCode);
				}

			} else {
				// DeepLink data no longer needed
				PrefCache.getInstance().removeCached("DeepLink");
			}

			// try intercept before creating fragments
			if (BaseApplication.getInstance().shouldInterceptBundle(args)) {
				// should intercept
				PrefCache.getInstance().removeCached("DeepLink");
				return;
			}

			if (this.getBackStackDepth() > 0) {
				BaseActivity activity = BaseApplication.getInstance().getCurrentActivity();
				// commits run later, so the depth is counted here as each view is pushed
				int depth = this.getBackStackDepth();

				// push fragment indiviually, after each is created
				for (int index = 0; index < viewList.size(); index++) {
					int viewID = viewList.get(index);

					// handle view_id translation
					if (index == 0) {
						// make sure args is ready
						if (args == null) {
							args = new Bundle();
						}

						int tabIndex = -1; // (tab index)
						if (viewID == 99992) {
							// learn tab
							viewID = 10007;
							tabIndex = 0;
						} else if (viewID == 99995) {
							// trade tab
							viewID = 10007;
							tabIndex = 1;
						} else if (viewID == 99980) {
							// tool tab
							viewID = 10007;
							tabIndex = 2;
						} else if (viewID == 99600) {
							// more tab
							viewID = 10007;
							tabIndex = 3;
						}
						if (tabIndex >= 0) {
							PrefCache.getInstance().putCache("TabHost",
									String.valueOf(tabIndex));
						}
					}
					
					FragmentTransaction ft;

					ft = activity.getSupportFragmentManager().beginTransaction();
					ft.setCustomAnimations(R.anim.fragslide_right_in,
							R.anim.fragslide_left_out, R.anim.fragslide_left_in,
							R.anim.fragslide_right_out);

					// replace tab with new fragment
					MenuItem parentItem = BaseApplication.getInstance().getLocalDataManager().getMenuItem(viewID);
					if (parentItem != null) {
						BaseFragment fragment = createFragmentByName(parentItem.getValue("FragmentName"));
						if (fragment != null) {
							fragment.setMenuItem(parentItem);
							fragment.setArguments(args == null ? new Bundle() : args);

							// Add last entry for this tab
							String tag = Integer.toString(depth);
							fragment.setReloadData("ViewManagerViewKey", tag);

							// add target fragment of last one in deeplink chain
							if (index != viewList.size() - 1) {
								DeepLinkFragment dummyFragment = new DeepLinkFragment();
								dummyFragment.setTargetFragment(fragment);
								ft.replace(contentLayout.getId(), dummyFragment, tag);

							} else {
								// replace current fragment with new one
								ft.replace(contentLayout.getId(), fragment, tag);
							}

							// Add history: push entry in the backstack
							ft.addToBackStack(tag);

							try {
								// Each view gets its own transaction and back-stack entry.
								// Committing while allowing state loss lets the chain be pushed
								// even after the activity's state was saved, at the risk of that
								// state being lost.
								ft.commitAllowingStateLoss();
								depth++;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// select the tab of views that are added as a tab
						if (parentItem.getValue("IsAddTab").equals("Y")) {
							selectTabByViewId(parentItem.getViewId());
						}
					}
				}
			}
		}
	}
}
