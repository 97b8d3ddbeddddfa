/*
 * Shows a full-screen, non-cancelable dialog that walks the user through a list of feature guides,
 * one swipeable ViewPager page per GuideType. The pager adapter inflates each page, fills it with
 * the guide's title, text and up to three decoded bitmaps, and keeps them in a holder set as the
 * page's tag. The page transformer and destroyItem read that holder back to slide its views and to
 * recycle its bitmaps. Screen size, the fromStart flag and the dialog are shared by all inner
 * classes. setFromStart should be called before show, because pages read the flag when they are
 * built.
 */
package com.gallerex.popup;

import com.gallerex.app.BaseApplication;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.control.ViewPager.PagerIndicator;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the dialog, the pager and its indicator. Callers pass the guides to show in order,
 * optionally call setFromStart, then call show.
 */
public class Popup_User_Guide
{
    /**
     * Each constant bundles the resources for one guide page: title and introduction strings, the
     * central phone image, and optional left and right bubble images.
     */
    public static enum GuideType
    {
        QUICK_TRADE(
                R.string.guide_quick_trade_title,
                R.string.guide_quick_trade_introduction,
                R.drawable.guide_quick_trade_phone,
                R.drawable.guide_quick_trade_left,
                0),

        STOP_LOSS(
                R.string.guide_stop_loss_title,
                R.string.guide_stop_loss_introduction,
                R.drawable.guide_stop_loss_phone,
                0,
                0),

        PRICE_ALERT(
                R.string.guide_price_alert_title,
                R.string.guide_price_alert_introduction,
                R.drawable.guide_price_alert_phone,
                0,
                0),

        USER_VOTING(
                R.string.guide_user_voting_title,
                R.string.guide_user_voting_introduction,
                R.drawable.guide_user_voting_phone,
                R.drawable.guide_user_voting_left,
                R.drawable.guide_user_voting_right),

        ORDER_QUANTITY(
                R.string.guide_order_quantity_title,
                R.string.guide_order_quantity_introduction,
                R.drawable.guide_order_quantity_phone,
                0,
                R.drawable.guide_order_quantity_right),

        LEADERBOARD(
                R.string.guide_leaderboard_title,
                R.string.guide_leaderboard_introduction,
                R.drawable.guide_leaderboard_phone,
                0,
                R.drawable.guide_leaderboard_right),

        STOP_ORDER(
                R.string.guide_stop_order_title,
                R.string.guide_stop_order_introduction,
                R.drawable.guide_stop_order_phone,
                0,
                R.drawable.guide_stop_order_right),

        STOP_ORDER2(
                R.string.guide_stop_order2_title,
                R.string.guide_stop_order2_introduction,
                R.drawable.guide_stop_order2_phone,
                0,
                R.drawable.guide_stop_order2_right),

        ACCOUNT(
                R.string.guide_account_title,
                R.string.guide_account_introduction,
                R.drawable.guide_account_phone,
                0,
                0),

        PERFORMANCE(
                R.string.guide_performance_title,
                R.string.guide_performance_introduction,
                R.drawable.guide_performance_phone,
                0,
                0),

        SOCIAL_GROUPS(
                R.string.guide_social_groups_title,
                R.string.guide_social_groups_introduction,
                R.drawable.guide_social_groups_phone,
                R.drawable.guide_social_groups_left,
                0),

        TIMELINES(
                R.string.guide_timelines_title,
                R.string.guide_timelines_introduction,
                R.drawable.guide_timelines_phone,
                0,
                0);

        /**
         * The left and right IDs are 0 when a guide has no bubble on that side.
         * decodeSampledBitmapFromResource then returns null, so the ImageView is cleared.
         */
        int m_nTitleID;
        int m_nIntroductionID;
        int m_nPhoneID;
        int m_nLeftID;
        int m_nRightID;

        GuideType(int nTitleID, int nIntroductionID, int nPhoneID, int nLeftID, int nRightID)
        {
            m_nTitleID = nTitleID;
            m_nIntroductionID = nIntroductionID;
            m_nPhoneID = nPhoneID;
            m_nLeftID = nLeftID;
            m_nRightID = nRightID;
        }
    }

    /**
     * Builds pages lazily for the ViewPager and frees their bitmaps when the pager drops them. It
     * is also the click listener for the login and guest buttons on every page.
     */
    private class MyPagerAdapter extends PagerAdapter implements View.OnClickListener
    {
        private int m_nBackgroundRate = 0;
        /**
         * Page order and page count both come from this list. Position N shows m_arrData.get(N).
         */
        private List<GuideType> m_arrData;

        public MyPagerAdapter(List<GuideType> arrData)
        {
            m_arrData = arrData;
        }

        /**
         * Each page holds up to three full-size bitmaps, so they are recycled as soon as the pager
         * discards the page. Null checks are needed because guides without a bubble never decoded
         * one.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // The tag was set in instantiateItem, so every page object the pager passes back
            // carries its holder.
            GuidingViewHolder holder = (GuidingViewHolder)((View)object).getTag();
            if (holder.bmpLeftBubble != null)
            {
                holder.bmpLeftBubble.recycle();
            }

            if (holder.bmpRightBubble != null)
            {
                holder.bmpRightBubble.recycle();
            }

            if (holder.bmpPhone != null)
            {
                holder.bmpPhone.recycle();
            }

            ((View)object).setBackgroundDrawable(null);

            // The view must leave the container, or the ViewPager would keep showing a page whose
            // bitmaps are already recycled.
            container.removeView((View)object);
        }

        @Override
        public int getCount()
        {
            return m_arrData.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Inflates with attachToRoot false, so layout params come from the container while the
            // view is added explicitly further down.
            View parent = LayoutInflater.from(mContext).inflate(R.layout.guiding_view, container, false);
            GuidingViewHolder holder = new GuidingViewHolder(m_arrData.get(position));

            m_nBackgroundRate = 4;

            holder.title = (TextView)parent.findViewById(R.id.title);
            holder.title.setText(m_arrData.get(position).m_nTitleID);
            holder.title.setTypeface(ResourceCache.getTypeface(mContext, "fonts/Helvetica.ttf"));

            holder.introduction = (TextView)parent.findViewById(R.id.introduction);
            holder.introduction.setText(m_arrData.get(position).m_nIntroductionID);
            holder.introduction.setTypeface(ResourceCache.getTypeface(mContext, "fonts/Helvetica.ttf"));

            // Background colours cycle through the twelve-entry list by position. For example,
            // position 13 uses 13 % 12 = 1, the second colour.
            holder.colorBackground = BaseApplication.getInstance().getResources().getColor(m_listBackgroundID.get(position % m_listBackgroundID.size()));
            parent.setBackgroundColor(holder.colorBackground);

            holder.leftBubble = (ImageView)parent.findViewById(R.id.zoom_in_left);
            // A sample size of 1 decodes at full resolution. A 0 resource ID yields a null bitmap,
            // which leaves the bubble empty.
            holder.bmpLeftBubble = decodeSampledBitmapFromResource(mContext.getResources(), m_arrData.get(position).m_nLeftID, 1);
            holder.leftBubble.setImageBitmap(holder.bmpLeftBubble);

            holder.rightBubble = (ImageView)parent.findViewById(R.id.zoom_in_right);
            holder.bmpRightBubble = decodeSampledBitmapFromResource(mContext.getResources(), m_arrData.get(position).m_nRightID, 1);
            holder.rightBubble.setImageBitmap(holder.bmpRightBubble);

            holder.phone = (ImageView)parent.findViewById(R.id.phone);
            holder.bmpPhone = decodeSampledBitmapFromResource(mContext.getResources(), m_arrData.get(position).m_nPhoneID, 1);
            holder.phone.setImageBitmap(holder.bmpPhone);

            holder.loginContainer = parent.findViewById(R.id.login_container);
            // Listeners are attached on every page, but the container stays hidden unless the
            // condition below makes it visible.
            holder.loginContainer.findViewById(R.id.login).setOnClickListener(this);
            holder.loginContainer.findViewById(R.id.guest).setOnClickListener(this);

            // Only the last page of a guide opened from start offers login or guest. The flag is
            // read here, so calling setFromStart after this page is built does not change it.
            if (m_fromStart && position == m_arrData.size() - 1)
            {
                holder.loginContainer.setVisibility(View.VISIBLE);
            }

            // Layout params are changed before the view is added, so the first layout already uses
            // the screen-relative sizes.
            setupDefaultPositionAndSize(holder);

            // The holder is stored as the tag so destroyItem and AnimationPageTransformer can
            // reach the page's child views and bitmaps.
            parent.setTag(holder);
            container.addView(parent);

            return parent;
        }

        /**
         * instantiateItem returns the page view itself as the key object, so identity comparison
         * is enough.
         */
        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public void onClick(View view)
        {
            // Both buttons close the guide. Login also opens the login view (70001) after dismissing.
            if (view.getId() == R.id.login)
            {
                m_popup.dismiss();
                BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
            }
            else if (view.getId() == R.id.guest)
            {
                m_popup.dismiss();
            }
        }

        /**
         * Decodes only the bounds (no pixels) and returns the larger of the width and height
         * ratios, truncated. For example, a 2000x1000 image for a 500x500 target gives ratios 4.0
         * and 2.0, so the result is 4. A ratio of 1.9 truncates to 1.
         */
        private int calculateBitmapSimpleSize(Resources resources, int nResID, int reqWidth, int reqHeight)
        {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, nResID, options);

            float fWidthRatio = options.outWidth * 1.0f / reqWidth;
            float fHeightRatio = options.outHeight * 1.0f / reqHeight;

            return (fWidthRatio > fHeightRatio) ? (int)fWidthRatio : (int)fHeightRatio;
        }

        /**
         * Returns null when nResID is 0 or the decode runs out of memory. In the out-of-memory
         * case the whole guide is dismissed instead of crashing, and the caller still receives
         * null.
         */
        private Bitmap decodeSampledBitmapFromResource(Resources resources, int nResID, int nSimpleSize)
        {
            Bitmap bmp = null;

            if (nResID != 0)
            {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = nSimpleSize;
                options.inJustDecodeBounds = false;

                try
                {
                    bmp = BitmapFactory.decodeResource(resources, nResID, options);
                }
                catch (OutOfMemoryError e)
                {
                    m_popup.dismiss();
                }
            }

            return bmp;
        }

        /**
         * Sizes and places the text, phone and bubbles as fractions of the screen, with per-guide
         * overrides. Multiplication comes before integer division. For example, on a 1080x1920
         * screen the phone height is 1920*11/20 = 1056, and the QUICK_TRADE left bubble is
         * 1080*45/100 = 486 px square.
         */
        private void setupDefaultPositionAndSize(GuidingViewHolder holder)
        {
            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
            titleParams.topMargin = screenHeight * 1 / 10;
            RelativeLayout.LayoutParams introductionParams = (RelativeLayout.LayoutParams) holder.introduction.getLayoutParams();
            introductionParams.topMargin = screenHeight * 1 / 20;

            RelativeLayout.LayoutParams phoneParams = (RelativeLayout.LayoutParams)holder.phone.getLayoutParams();
            // SOCIAL_GROUPS uses a shorter phone (45% instead of 55% of screen height), leaving
            // room for its larger left bubble placed higher at 34%.
            if (GuideType.SOCIAL_GROUPS == holder.guideType)
            {
                phoneParams.height = screenHeight * 45 / 100;
            }
            else
            {
                phoneParams.height = screenHeight * 11 / 20;
            }

            // Bubbles are square: height and width are both set from the screen width, and only
            // the top and left offsets differ by guide.
            RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams)holder.leftBubble.getLayoutParams();
            if (GuideType.QUICK_TRADE == holder.guideType)
            {
                leftParams.height = leftParams.width = screenWidth * 45 / 100;
                leftParams.topMargin = screenHeight * 55 / 100;
                leftParams.leftMargin = screenWidth * 2 / 100;
            }
            else if (GuideType.USER_VOTING == holder.guideType)
            {
                leftParams.height = leftParams.width = screenWidth * 28 / 100;
                leftParams.topMargin = screenHeight * 56 / 100;
                leftParams.leftMargin = screenWidth * 2 / 100;
            }
            else if (GuideType.SOCIAL_GROUPS == holder.guideType)
            {
                leftParams.height = leftParams.width = screenWidth * 50 / 100;
                leftParams.topMargin = screenHeight * 34 / 100;
                leftParams.leftMargin = screenWidth * 3 / 100;
            }
            else
            {
                leftParams.height = leftParams.width = screenWidth * 3 / 10;
                leftParams.topMargin = screenHeight * 60 / 100;
                leftParams.leftMargin = screenWidth * 1 / 20;
            }

            // The right bubble is positioned with rightMargin, so it is anchored to the page's
            // right edge rather than its left.
            RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams)holder.rightBubble.getLayoutParams();
            if (GuideType.STOP_LOSS == holder.guideType)
            {
                rightParams.height = rightParams.width = screenWidth * 40 / 100;
                rightParams.topMargin = screenHeight * 30 / 100;
                rightParams.rightMargin = screenWidth * 3 / 100;
            }
            else if (GuideType.USER_VOTING == holder.guideType)
            {
                rightParams.height = rightParams.width = screenWidth * 35 / 100;
                rightParams.topMargin = screenHeight * 67 / 100;
                rightParams.rightMargin = screenWidth * 1 / 20;
            }
            else if (GuideType.ORDER_QUANTITY == holder.guideType)
            {
                rightParams.height = rightParams.width = screenWidth * 35 / 100;
                rightParams.topMargin = screenHeight * 33 / 100;
                rightParams.rightMargin = screenWidth * 5 / 100;
            }
            else if (GuideType.STOP_ORDER == holder.guideType)
            {
                rightParams.height = rightParams.width = screenWidth * 50 / 100;
                rightParams.topMargin = screenHeight * 35 / 100;
                rightParams.rightMargin = screenWidth * 3 / 100;
            }
            else if (GuideType.STOP_ORDER2 == holder.guideType)
            {
                rightParams.height = rightParams.width = screenWidth * 47 / 100;
                rightParams.topMargin = screenHeight * 53 / 100;
                rightParams.rightMargin = screenWidth * 3 / 100;
            }
            else
            {
                rightParams.height = rightParams.width = screenWidth * 44 / 100;
                rightParams.topMargin = screenHeight * 50 / 100;
                rightParams.rightMargin = screenWidth * 2 / 100;
            }
        }
    }

    /**
     * Animates each page as it scrolls. Text moves vertically away from centre, the phone moves
     * vertically the other way, and the bubbles fly out sideways in opposite directions. Pages
     * more than one width away are made fully transparent.
     */
    public class AnimationPageTransformer implements ViewPager.PageTransformer
    {
        @Override
        public void transformPage(View page, float position)
        {
            if (position < -1)
            { // [-Infinity,-1)
                page.setAlpha(0);
            }
            else if (position <= 0)
            {
                GuidingViewHolder holder = (GuidingViewHolder)page.getTag();

                // screenHeight / 2 is integer division done before the float multiply, so an odd
                // height loses half a pixel.
                holder.title.setTranslationY(screenHeight / 2 * position);
                holder.introduction.setTranslationY(screenHeight / 2 * position);
                holder.phone.setTranslationY(holder.phone.getHeight() * 2 * -position);
                holder.leftBubble.setTranslationX(screenWidth * 2 * position);
                holder.rightBubble.setTranslationX(screenWidth * 2 * -position);

                page.setAlpha(1);
            }
            else if (position <= 1)
            {
                GuidingViewHolder holder = (GuidingViewHolder)page.getTag();

                holder.title.setTranslationY(screenHeight / 2 * -position);
                holder.introduction.setTranslationY(screenHeight / 2 * -position);
                holder.phone.setTranslationY(holder.phone.getHeight() * 2 * position);
                holder.leftBubble.setTranslationX(screenWidth * 2 * -position);
                holder.rightBubble.setTranslationX(screenWidth * 2 * position);

                page.setAlpha(1);
            }
            else
            { // (1,+Infinity]
                page.setAlpha(0);
            }
        }
    }

    /**
     * Keeps one page's views together with the bitmaps decoded for it, so the bitmaps can be
     * recycled when the page is destroyed.
     */
    private class GuidingViewHolder
    {
        public TextView title;
        public TextView introduction;

        public ImageView leftBubble;
        public ImageView rightBubble;
        public ImageView phone;

        public Bitmap bmpLeftBubble;
        public Bitmap bmpRightBubble;
        public Bitmap bmpPhone;

        /**
         * Stored for the page but not read again after the background is set.
         */
        public int colorBackground;

        public View loginContainer;

        public GuideType guideType;

        public GuidingViewHolder(GuideType guideType)
        {
            this.guideType = guideType;
        }
    }

    private Context mContext;

    private Dialog m_popup;

    private ViewPager mPager;
    private PagerIndicator mIndicator;

    /**
     * When true, the close button is hidden, the last page shows login and guest, and swiping left
     * on the last page does not dismiss.
     */
    private boolean m_fromStart;

    /**
     * Pixel size of the default display, filled at the end of the constructor. The layout code and
     * the page transformer read it.
     */
    private int screenWidth;
    private int screenHeight;

    private View m_close;

    private List<Integer> m_listBackgroundID;

    {
        // An anonymous ArrayList subclass filled by its own initializer. Its size of twelve sets
        // the period of the background colour cycle.
        m_listBackgroundID = new ArrayList<Integer>()
        {
            {
                add(R.color.user_guild_bg00);
                add(R.color.user_guild_bg01);
                add(R.color.user_guild_bg02);
                add(R.color.user_guild_bg03);
                add(R.color.user_guild_bg04);
                add(R.color.user_guild_bg05);
                add(R.color.user_guild_bg06);
                add(R.color.user_guild_bg07);
                add(R.color.user_guild_bg08);
                add(R.color.user_guild_bg09);
                add(R.color.user_guild_bg10);
                add(R.color.user_guild_bg11);
            }
        };
    }

    public Popup_User_Guide(Context context, List<GuideType> arrData)
    {
        this(context, arrData, null);
    }

    /**
     * A translucent, title-less theme makes the dialog cover the whole screen. The dismiss
     * listener is optional and runs for every dismissal path: close, login, guest, last-page swipe
     * and out-of-memory.
     */
    public Popup_User_Guide(Context context, List<GuideType> arrData, DialogInterface.OnDismissListener dismissListener)
    {
        mContext = context;
        m_popup = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        if (dismissListener != null)
        {
            m_popup.setOnDismissListener(dismissListener);
        }

        View parent = LayoutInflater.from(context).inflate(R.layout.guiding_slides, null);

        m_close = parent.findViewById(R.id.close);
        m_close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                m_popup.dismiss();
            }
        });

        mPager = (ViewPager) parent.findViewById(R.id.view_pager);

        mPager.setAdapter(new MyPagerAdapter(arrData));

        // Non-cancelable, so the back key does not close the guide. Only the explicit paths listed
        // above do.
        m_popup.setCancelable(false);
        m_popup.setContentView(parent);

        // The listener dereferences mIndicator only when a page is selected, and by then the field
        // is assigned below.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                int count = mPager.getAdapter().getCount();
                mIndicator.setData(count, position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });

        // false draws pages in normal order. The transformer relies on each page's tag holder,
        // which instantiateItem sets before adding the view.
        mPager.setPageTransformer(false, new AnimationPageTransformer());

        // Watches raw touches only to detect a leftward swipe on the last page. It returns false
        // so the ViewPager still handles every event itself.
        mPager.setOnTouchListener(new View.OnTouchListener()
        {
            private int mStartX;

            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                switch (event.getAction())
                {
                case MotionEvent.ACTION_DOWN:
                    mStartX = (int) event.getX();
                    break;

                case MotionEvent.ACTION_UP:
                    // Compares the finger's down and up X positions. For example, down at 800 and
                    // up at 500 gives -300, a leftward swipe, which closes the guide unless it was
                    // opened from start.
                    if (mPager.getAdapter().getCount() - 1 == mPager.getCurrentItem())
                    {
                        // if current is the last one, swipe to left is to dismiss the popup.
                        float nMoveX = event.getX() - mStartX;
                        if (nMoveX < 0 && !m_fromStart)
                        {
                            m_popup.dismiss();
                        }
                    }
                    break;
                }

                return false;
            }
        });

        mIndicator = (PagerIndicator) parent.findViewById(R.id.indicator);
        // Initialises the indicator at page 0, since onPageSelected fires only on later changes.
        mIndicator.setData(mPager.getAdapter().getCount(), 0);

        // The context must be an Activity: the cast throws a ClassCastException for any other
        // Context.
        android.view.Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }

    /**
     * Also toggles the close button. INVISIBLE, not GONE, keeps its space in the layout.
     */
    public void setFromStart(boolean fromStart)
    {
        m_fromStart = fromStart;
        if (fromStart)
        {
            m_close.setVisibility(View.INVISIBLE);
        }
        else
        {
            m_close.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the dialog, then passes this popup to the application's trackScreen.
     */
    public void show()
    {
        m_popup.show();

        BaseApplication.getInstance().trackScreen(this);
    }
}
