/*
 * A dialog that pages through title and text pairs in a ViewPager, with a PagerIndicator tracking
 * the current page. The pairs come either from two parallel arrays or from a JSON array. In both
 * cases init builds one page view per entry before the dialog is created, and the adapter attaches
 * and detaches those same views. The page count always equals infos.length.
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
import android.widget.TextView;

import com.gallerex.control.ViewPager.PagerIndicator;
import com.gallerex.forex.R;

import org.json.JSONArray;
import org.json.JSONException;

public class Dialog_With_ViewPager extends Dialog{

    private Context mContext;
    private ViewPager mViewPager;
    private PagerIndicator mIndicator;
    private String[] titles;
    private String[] infos;
    private View[] tvInfos;

    /**
     * titles must have at least as many entries as infos, because init indexes titles by each
     * infos position; any extra titles are ignored.
     */
    public Dialog_With_ViewPager(Context context, String[] infos , String[] titles){
        super(context, R.style.FdtDialogDesignedStyle);
        this.infos = infos;
        this.titles = titles;
        this.mContext = context;
        init();
    }

    /**
     * Expects a JSON array of objects with "name" (title) and "value" (text). A missing key gives
     * an empty string. A malformed string prints the error and leaves the dialog with no
     * pages.
     */
    public Dialog_With_ViewPager(Context context, String json){
        super(context, R.style.FdtDialogDesignedStyle);
        this.mContext = context;
        try {
            JSONArray jsonArray = new JSONArray(json);
            // Both arrays are sized from the JSON array, so three objects give three pages.
            String[] titles = new String[jsonArray.length()];
            String[] infos = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws JSONException when an element is not an object, which also
                // lands in the catch below.
                titles[i] = jsonArray.getJSONObject(i).optString("name");
                infos[i] = jsonArray.getJSONObject(i).optString("value");
            }
            this.infos = infos;
            this.titles = titles;
            init();
        } catch (JSONException e) {
            e.printStackTrace();
            // The fields are assigned only after the whole loop succeeds, so on failure they are
            // still null here. Setting empty arrays keeps init and getCount from seeing null.
            this.infos = new String[0];
            this.titles = new String[0];
            init();
        }
    }

    private View getTextView(String content, String title){
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_layout_of_dialog_with_viewpager, null, false);
        ((TextView)inflate.findViewById(R.id.tv_title)).setText(title);
        ((TextView)inflate.findViewById(R.id.tv_content)).setText(content);
        return inflate;
    }


    /**
     * Called from the constructors, so mContext must already be set, because getTextView inflates
     * with it.
     */
    private void init() {
        tvInfos = new View[infos.length];
        for (int i = 0; i < infos.length; i++) {
            tvInfos[i] = getTextView(infos[i],titles[i]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_with_viewpager);
        mViewPager = (ViewPager) findViewById(R.id.m_viewpager);
        mViewPager.setAdapter(new MyAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override public void onPageScrollStateChanged(int arg0) {}
            @Override public void onPageScrolled(int arg0, float arg1, int arg2) {}
            @Override public void onPageSelected(int index) { mIndicator.setData(mViewPager.getAdapter().getCount(), index); }
        });
        mIndicator = (PagerIndicator) findViewById(R.id.indicator);
        // With zero pages the indicator is given a count of 0.
        mIndicator.setData(mViewPager.getAdapter().getCount(), 0);
    }

    /**
     * mViewPager exists only after onCreate, so this must be called once the dialog has been
     * shown.
     */
    public void setCurrentIndex(int index){
        if(index>=0 && index<infos.length)
            mViewPager.setCurrentItem(index);
    }

    class MyAdapter extends PagerAdapter{

        @Override public int getCount() { return infos.length;}

        @Override public boolean isViewFromObject(View arg0, Object arg1) { return arg0 == arg1;}

        @Override public void destroyItem(ViewGroup container, int position, Object object) { container.removeView(tvInfos[position]);}

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(tvInfos[position]);
            return tvInfos[position];
        }

    }

}
