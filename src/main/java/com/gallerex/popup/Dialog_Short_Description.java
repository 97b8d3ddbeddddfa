/*
 * A dialog that pages through five fixed images in a ViewPager, with a page indicator below. The
 * page views are inflated once in the constructor, and the adapter attaches and detaches those
 * same views as pages come and go. The dialog stays non-cancelable until the last page. On that
 * page the indicator is swapped for a start button, and tapping it dismisses the dialog and then
 * calls the ConfirmListener, if any.
 */
package com.gallerex.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.control.ViewPager.PagerIndicator;
import com.gallerex.forex.R;

public class Dialog_Short_Description extends Dialog {

    private Context mContext;
    private ViewPager mViewPager;
    private PagerIndicator mIndicator;
    private String[] titles;
    private View[] tvInfos;
    private int[] infos ;
    private TextView mtxt_starttrade;
    private ConfirmListener confirmListener;

    public Dialog_Short_Description(Context context, ConfirmListener confirmListener){
        super(context, R.style.FdtShortDialogStyle);
        // The array order fixes the page order, and the last drawable is the page that enables the
        // start button.
        infos = new int[]{R.drawable.short_positions, R.drawable.short_purchase, R.drawable.short_kline, R.drawable.short_unwound, R.drawable.short_complete };
        this.mContext = context;
        this.confirmListener = confirmListener;
        tvInfos = new View[infos.length];
        for (int i = 0; i < infos.length; i++) {
            tvInfos[i] = getTextView(i, infos[i]);
        }
    }

    /**
     * Inflates a page without attaching it to a parent, so the adapter can add it to the pager
     * later.
     */
    private View getTextView(int index, int resId){
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.layout_short_description, null, false);
        ((ImageView)inflate.findViewById(R.id.img_des)).setImageResource(resId);
        return inflate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While not cancelable, the back key and outside taps do not close the dialog on the
        // earlier pages.
        this.setCancelable(false);
        this.setContentView(R.layout.dialog_short_with_viewpager);
        mtxt_starttrade = (TextView) findViewById(R.id.txt_starttrade);
        mViewPager = (ViewPager) findViewById(R.id.m_viewpager);
        mViewPager.setAdapter(new MyAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override public void onPageScrollStateChanged(int arg0) {}
            @Override public void onPageScrolled(int arg0, float arg1, int arg2) {}
            @Override
            public void onPageSelected(int index) {
                // mIndicator is assigned a few lines below, before any page change can fire this
                // listener.
                mIndicator.setData(mViewPager.getAdapter().getCount(), index);
                // With five images the last index is 4, so only that page shows the start button
                // and allows cancelling.
                if (index == infos.length - 1){
                    setCancelable(true);
                    mIndicator.setVisibility(View.GONE);
                    mtxt_starttrade.setVisibility(View.VISIBLE);
                }else{
                    setCancelable(false);
                    mIndicator.setVisibility(View.VISIBLE);
                    mtxt_starttrade.setVisibility(View.GONE);
                }
            }
        });
        mIndicator = (PagerIndicator) findViewById(R.id.indicator);
        mIndicator.setData(mViewPager.getAdapter().getCount(), 0);
        mtxt_starttrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Dialog_Short_Description.this.dismiss();
                // Runs after dismiss, and only when a listener was passed to the constructor.
                if(confirmListener!=null)
                    confirmListener.checkPosition();
            }
        });
    }

    public interface ConfirmListener{
        void checkPosition();
    }

    /**
     * mViewPager is created in onCreate, so this must be called after the dialog has been created.
     */
    public void setCurrentIndex(int index){
        if(index>=0 && index<infos.length)
            mViewPager.setCurrentItem(index);
    }

    class MyAdapter extends PagerAdapter{

        @Override public int getCount() { return infos.length;}

        @Override public boolean isViewFromObject(View arg0, Object arg1) { return arg0 == arg1;}

        /**
         * Removes the stored view for the position; it is the same object that instantiateItem
         * returned, which is what isViewFromObject compares against.
         */
        @Override public void destroyItem(ViewGroup container, int position, Object object) { container.removeView(tvInfos[position]);}

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(tvInfos[position]);
            return tvInfos[position];
        }

    }

}
