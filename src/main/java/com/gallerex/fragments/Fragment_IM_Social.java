/*
 * Shows a social-center menu of four rows (at-me, comments, likes, follows), each with an unread
 * count from SocialApi.getTipNums. onCreateView inflates the layout, keeps it in rootView and
 * draws the rows with zero counts. Every onResume then requests the counts, and the response goes
 * through Result.parseResult and is redrawn by setupMenus and setMenuItem. Tapping a row is routed
 * through onClick to the matching Fragment_Im_Social_Detail list.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.common.log.LogUtils;
import com.gallerex.core.manager.data.social.manager.FollowManager;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.IMEvents;
import com.gallerex.web.manager.MetaJsonCallback;
import com.gallerex.web.manager.SocialApi;
import com.gallerex.web.manager.WebManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Fragment_IM_Social extends Fragment_Im_Base implements View.OnClickListener {

    static final String DATA = "\n" +
            "{\n" +
            "  \"data\": {\n" +
            "    \"atNum\": 8,\n" +
            "    \"commentNum\": 9,\n" +
            "    \"likeNum\": 7,\n" +
            "    \"followingNum\": 3 \n" +
            "  },\n" +
            "  \"meta\": {\n" +
            "    \"code\": 200\n" +
            "  }\n" +
            "}";



    /**
     * Unread counts parsed from the tip-count response; every count defaults to 0, so a fresh
     * instance draws all rows without badges.
     */
    static class Result{
        int atCount = 0;
        int commentCount = 0;
        int likeCount = 0;
        int followCount = 0;

        /**
         * Reads the four counts from the "data" object with optInt, which yields 0 for a missing
         * or non-numeric key. Malformed JSON, or a body with no "data" object (datajo is then null
         * and the first optInt throws), is caught and returns a Result with all counts 0.
         */
        public static Result parseResult(String data) {
            Result re = new Result();
            try {
                JSONObject jo = new JSONObject(data);
                JSONObject datajo = jo.optJSONObject("data");
                re.atCount = datajo.optInt("atNum");
                re.commentCount = datajo.optInt("commentNum");
                re.likeCount = datajo.optInt("likeNum");
                re.followCount = datajo.optInt("followingNum");
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            return re;
        }

        /**
         * Sum of the four counts, e.g. 8 at, 9 comments, 7 likes and 3 follows give 27.
         */
        public int getTotalTipCount() {
            return atCount + commentCount + likeCount + followCount;
        }
    }


    /**
     * Row description for setMenuItem; layoutId is the id of the row container inside the inflated
     * layout, and that same id later tells onClick which row was tapped.
     */
    static class Item {
        public  int iconResId = 0;
        public      int titleResId = 0;
        public  int unReadMessageCount = 0;
        public boolean showLine = true;
        public int layoutId = 0;
        public Item(int  iconResId,int  titleResId,int  unReadMessageCount,boolean  showLine,int layoutId){
            this.iconResId = iconResId;
            this.titleResId = titleResId;
            this.unReadMessageCount = unReadMessageCount;
            this.showLine = showLine;
            this.layoutId = layoutId;
        }
    }

    /**
     * Set in onCreateView and cleared in onDestroyView; setupMenus checks it, so a tip-count
     * response that arrives after the view is gone is ignored.
     */
    private View rootView;

    @Override
    public void loginOK() {

    }


    public void onEvent(IMEvents.ImMessageEvent event) {

    }
    public void onEvent(IMEvents.ImConnectEvent event) {

    }
    public void onEvent(IMEvents.ImGroupEvent event) {

    }
    public void onEvent(FollowManager.FollowResult event) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts are requested again on every resume, not only once per view.
        loadData();
    }


    private  void loadData() {
        WebManager.createRetrofit().create(SocialApi.class).getTipNums().enqueue(new MetaJsonCallback("getTipNums") {
            @Override
            public void onSuccess(String value) {
                LogUtils.error("dev", "gettipsNums:" + value);
                Result re = Result.parseResult(value);
                setupMenus(re);
            }

            // Doing nothing here means a failed request leaves the rows with whatever counts they
            // last showed.
            @Override
            public void onError(Throwable e) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.im_social_center, container, false);

        initTitleBar(rootView);

        // Must be stored before setupMenus below, which returns early while rootView is null.
        this.rootView = rootView;

        // Draws the rows at once with zero counts (arrows, no badges) until the request started in
        // onResume answers.
        setupMenus(new Result());

        return rootView;
    }
    private void setMenuItem(View rootView, Item item) {

        View itemView = rootView.findViewById(item.layoutId);

        ImageView icon = (ImageView)itemView.findViewById(R.id.iv_icon);

        ImageView ivArrow = (ImageView)itemView.findViewById(R.id.iv_arrow);

        TextView title = (TextView)itemView.findViewById(R.id.tv_title);
        TextView iv_unread_count = (TextView)itemView.findViewById(R.id.iv_unread_count);

        icon.setImageResource(item.iconResId);
        title.setText(item.titleResId);

        // A positive count replaces the arrow with a numeric badge; zero or a negative count shows
        // the arrow and hides the badge.
        if (item.unReadMessageCount > 0) {
            ivArrow.setVisibility(View.GONE);
            iv_unread_count.setVisibility(View.VISIBLE);
            iv_unread_count.setText(String.valueOf(item.unReadMessageCount));
        } else {
            ivArrow.setVisibility(View.VISIBLE);
            iv_unread_count.setVisibility(View.GONE);
        }

        itemView.setOnClickListener(this);
        // Only hides the divider and never re-shows it, which holds because each row's showLine is
        // fixed and only the last (follow) row passes false.
        if (!item.showLine) {
            itemView.findViewById(R.id.line).setVisibility(View.INVISIBLE);
        }
    }

    private void setupMenus(Result result) {
        if (rootView == null) return;

        List<Item> menus = new ArrayList<>();
        menus.add(new Item(R.drawable.ic_social_center_at, R.string.at_me, result.atCount, true, R.id.container_at));
        menus.add(new Item(R.drawable.ic_social_center_comment,  R.string.comment,  result.commentCount,  true,  R.id.container_comment));
        menus.add(new Item(R.drawable.ic_social_center_like,   R.string.likes,  result.likeCount,   true, R.id.container_like));
        menus.add(new Item(R.drawable.ic_social_center_follow,  R.string.follow,  result.followCount,  false, R.id.container_follow));

        for (Item menu : menus) {
            setMenuItem(rootView, menu);
        }
    }


    public void initTitleBar(View rootView) {
        TitleBarHelper.setupTitleBar(rootView, R.string.im_main_header_social_center);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The listener is set on each row container, so v.getId() is that row's layoutId, matched here
     * against the four container ids.
     */
    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        if (viewId == R.id.container_at) {
            Fragment_Im_Social_Detail.showAtMeList();
        }
        else if (viewId == R.id.container_comment) {
            Fragment_Im_Social_Detail.showCommentList();
        }
        else if (viewId == R.id.container_like) {
            Fragment_Im_Social_Detail.showLikeList();
        }
        else if (viewId == R.id.container_follow) {
            Fragment_Im_Social_Detail.showFollowList();
        }
    }

}
