/*
 * Shows a full-screen translucent guide dialog whose ViewPager pages are built from a list of
 * GuideType entries, each filling a title, an introduction and an image. The constructor inflates
 * the layout, routes the skip, try-it-now, sign-up, sign-in and guest buttons to onClick, and
 * attaches a page listener that updates the indicator and a touch listener that closes the guide
 * when the user swipes forward from the last page. The isNewVersion flag, fixed at construction,
 * decides whether closing through skip or a swipe first runs checkNeedLogin and which tracking
 * label the guest button reports. Callers must call show() to display the dialog, and the context
 * must be an Activity because the constructor casts it to read the display size.
 */
package com.gallerex.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.control.ViewPager.PagerIndicator;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.util.List;

public class Popup_User_Guide_New implements View.OnClickListener 
{

	/**
	 * The constructor arguments are, in order, the title string resource, the introduction string
	 * resource and the image drawable; bindValues reads all three when a page is built.
	 */
	public enum GuideType
	{
		GUIDE_1(0, 0, R.drawable.icon_user_guide_1),
		GUIDE_2(0, 0, R.drawable.icon_user_guide_2),
		GUIDE_3(0, 0, R.drawable.icon_user_guide_3),
		GUIDE_4(0, 0, R.drawable.icon_user_guide_4),
		GUIDE_UPGRADE_1(0, 0, R.drawable.icon_user_guide_upgrade_1)
		;

		int m_nTitleID;
		int m_nIntroductionID;
		int m_nPhoneID;

		private GuideType(int str_title_ID, int str_introduction_ID, int nPhone)
		{
			this.m_nTitleID = str_title_ID;
			this.m_nIntroductionID = str_introduction_ID;
			this.m_nPhoneID = nPhone;
		}
	}

	/**
	 * Inflates a fresh page for each position without recycling, and uses the inflated view itself
	 * as the page key, so isViewFromObject is an identity check and destroyItem can cast the key
	 * straight back to a View.
	 */
	private class MyPagerAdapter extends PagerAdapter
	{
		private List<GuideType> m_arrData;

		public MyPagerAdapter(List<GuideType> arr)
		{
			this.m_arrData = arr;
		}

		/**
		 * Title and introduction are null-checked so a page layout without those ids still binds,
		 * but the image is set with no check, so the layout must contain iv_pic.
		 */
		private void bindValues(int index, GuidingViewHolder holder)
		{
			GuideType data = this.m_arrData.get(index);
			if(holder.title != null)
				holder.title.setText(data.m_nTitleID);
			if(holder.introduction != null)
				holder.introduction.setText(data.m_nIntroductionID);
			holder.phone.setImageResource(data.m_nPhoneID);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			View layout = (View)object;
			container.removeView(layout);
		}

		@Override
		public int getCount()
		{
			// A null list gives a pager with no pages instead of throwing.
			if(this.m_arrData == null)
				return 0;
			return this.m_arrData.size();
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			
			// The page is inflated with attachToRoot false and then added by hand, so it gets the
			// container's layout params and is added exactly once.
			View view =  LayoutInflater.from(mContext).inflate(R.layout.guiding_view_new_upgrade, container, false);
			GuidingViewHolder holder = new GuidingViewHolder();
			holder.title = (TextView)view.findViewById(R.id.tv_title);
			holder.introduction = (TextView)view.findViewById(R.id.tv_content);
			holder.phone = (ImageView)view.findViewById(R.id.iv_pic);
			this.bindValues(position, holder);
			
			
			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
	}
	
	private class GuidingViewHolder
	{
		public GuideType guideType;
		public TextView title;
		public TextView introduction;
		public ImageView phone;
	}

	private Dialog 						m_popup;
	
	private View 						m_loginContainer;
	private View 						m_close;
	private ViewPager mPager;
	private Button						m_Btn_Start;
	private Context mContext;
	private MyPagerAdapter 				mAdapter;
	private PagerIndicator mIndicator;
	/**
	 * Chosen by the caller. It decides whether skip or the last-page swipe runs checkNeedLogin,
	 * which label the guest button tracks, and whether a guide_item click can close the dialog.
	 */
	private boolean isNewVersion;
	
	private int screenWidth;
	private int screenHeight;

	public Popup_User_Guide_New(Context context, List<GuideType> arrData, DialogInterface.OnDismissListener listsner, boolean bNewVersion)
	{
		this.mContext = context;
		isNewVersion = bNewVersion;
		// Together with setCancelable(false) below, the back key cannot close this dialog, so only
		// the buttons or the last-page swipe dismiss it.
		m_popup = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		if(listsner != null)
		{
			m_popup.setOnDismissListener(listsner);
		}
		
		View popupUserGuide = LayoutInflater.from(context).inflate(R.layout.guiding_slides_new, null);
		this.m_close = popupUserGuide.findViewById(R.id.btn_skip);
		this.m_loginContainer = popupUserGuide.findViewById(R.id.login_container);
		this.m_Btn_Start = (Button)popupUserGuide.findViewById(R.id.btn_try_it_now);
		mPager = (ViewPager) popupUserGuide.findViewById(R.id.view_pager);
		
		this.m_close.setOnClickListener(this);
		this.m_Btn_Start.setOnClickListener(this);
		
		popupUserGuide.findViewById(R.id.sign_up).setOnClickListener(this);
		popupUserGuide.findViewById(R.id.sign_in).setOnClickListener(this);
		popupUserGuide.findViewById(R.id.guest).setOnClickListener(this);

		this.mAdapter = new MyPagerAdapter(arrData);

		mPager.setAdapter(this.mAdapter);
		
		m_popup.setCancelable(false);
		m_popup.setContentView(popupUserGuide);
		
		// This listener reads mIndicator, which is assigned later in this constructor.
		mPager.setOnPageChangeListener(
			new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) 
				{
					
					// For example, with four pages, selecting position 3 is the last page and the
					// indicator is redrawn as count 4, current 3. The start button is set to GONE
					// in every branch, so it stays hidden on every page.
					int nCnt = mPager.getAdapter().getCount();
					mIndicator.setData(nCnt, position);
					
					if(position == nCnt - 1)
					{
						if(isNewVersion)
						{
							m_Btn_Start.setVisibility(View.GONE);
						}
						else
						{
							m_Btn_Start.setVisibility(View.GONE);
						}
					}
					else
					{
						m_Btn_Start.setVisibility(View.GONE);
					}
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {}
				@Override
				public void onPageScrollStateChanged(int arg0) {}
			});
		mPager.setOnTouchListener(new View.OnTouchListener(){
			private float mStartX;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					{
						mStartX = event.getX();
						break;
					}
					// Example: a press at x=300 and a release at x=120 on the last page gives
					// 120-300 = -180, which is <= 0, so the guide closes. A tap with no movement
					// also gives 0 and closes it.
					case MotionEvent.ACTION_UP:
					{
						// swiping forward past the last page closes the guide
						if((mPager.getAdapter().getCount() - 1 == mPager.getCurrentItem()) && (event.getX()-mStartX<=0))
						{
							// The login check runs only in the non-new-version mode, and it runs
							// before the dismiss.
							if(!isNewVersion)
							{
								checkNeedLogin();
							}

							m_popup.dismiss();
						}
					}
				}
				// Returning false leaves the event unconsumed, so the ViewPager still scrolls
				// normally.
				return false;
			}});
		mIndicator = (PagerIndicator)popupUserGuide.findViewById(R.id.indicator);
		// The indicator starts at page 0 with the full count and is then made INVISIBLE, which
		// keeps its layout space.
		mIndicator.setData(mPager.getAdapter().getCount(), 0);
		mIndicator.setVisibility(View.INVISIBLE);
		
		
		// This cast throws ClassCastException if the constructor was given a non-Activity context.
		Display display = ((Activity)this.mContext).getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
	}
	
	/**
	 * Requests view 70001, the same view goLoginFragment opens, but only when the data store
	 * reports no logged-in user.
	 */
	private void checkNeedLogin()
	{
		if(!DataManager.getInstance().getStore().isLoggedIn())
		{
			ForexApplication.getInstance2().getNetworkManager().showView(70001, null, false);
		}
	}
	
	/**
	 * The "sign_in" flag is true only for the sign-in button. The tracking label is "Register" for
	 * sign-up and "Login" for any other id.
	 */
	private void goLoginFragment(int nBtnid)
	{
		Bundle args = new Bundle();
		args.putBoolean("sign_in", nBtnid == R.id.sign_in);
		BaseApplication.getInstance().getNetworkManager().showView(70001, args, false);
		
		BaseApplication.getInstance().trackObjectEvent(this, "UserGuide", "Click", nBtnid == R.id.sign_up ? "Register" : "Login");
	}
	
	public boolean isShowing()
	{
		return this.m_popup.isShowing();
	}

	@Override
	public void onClick(View v) 
	{
		int nBtnID = v.getId();
		// Both account buttons dismiss the guide first and then open the login view with the
		// matching flag.
		if(nBtnID == R.id.sign_up || nBtnID == R.id.sign_in)
		{
			m_popup.dismiss();
			goLoginFragment(nBtnID);
		}
		else if(nBtnID == R.id.guest)
		{
			m_popup.dismiss();
			if(isNewVersion)
			{
				BaseApplication.getInstance().trackObjectEvent(this, "UserGuide", "Click", "NewVersion");	
			}
			else
			{
				BaseApplication.getInstance().trackObjectEvent(this, "UserGuide", "Click", "Visitor");
			}
		}
		else if(nBtnID == R.id.btn_skip)
		{
			if(!isNewVersion)
			{
				checkNeedLogin();
			}
			m_popup.dismiss();
		}
		else if(nBtnID == R.id.guide_item)
		{
			// A guide_item click closes the guide only in the new-version mode and only when the
			// last page is showing.
			if(isNewVersion && mPager.getCurrentItem() == mAdapter.getCount() - 1)
			{
				m_popup.dismiss();
				BaseApplication.getInstance().trackObjectEvent(this, "UserGuide", "Click", "NewVersion");
			}
		}
	}
	
	
	/**
	 * The dialog is shown before the screen view is tracked.
	 */
	public void show()
	{
		m_popup.show();
		BaseApplication.getInstance().trackScreen(this);
	}
}
