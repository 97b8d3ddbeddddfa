/*
 * Shows a report dialog with four tappable image items, keeps one of them marked as chosen, and
 * hands the chosen reason to a listener when the send button is pressed. Each item's content
 * description is turned into a PostReportMode by getPostReportMode, so the layout's descriptions
 * decide which mode an item reports. The constructor wires the items, preselects the dislike item
 * and prepares the dialog; callers then set a listener and call show().
 */
package com.gallerex.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.List;

public class Popup_Post_Report{

    private PopupDialog m_popup;
    private Button m_btnSend;
    /**
     * Items in the order initItem registered them; onSelected only walks this list, so an image
     * takes part in selection only once added here.
     */
    private List<ImageView> m_listItem = new ArrayList<ImageView>();

    private PostReportListener m_listener;
    /**
     * Mode of the currently marked item, first set by the preselection in the constructor and
     * replaced on each item tap.
     */
    private PostReportMode m_selected;

    public  Popup_Post_Report(Context context){
        m_popup = new PopupDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        FrameLayout layout = new FrameLayout(context);

        LayoutInflater inf = LayoutInflater.from(context);
        View view = inf.inflate(R.layout.popup_post_report,layout);
        m_btnSend = (Button)view.findViewById(R.id.postreport_send_btn);

        OnClickListener itemListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelected(v.getId());
            }
        };

        initItem((ImageView)view.findViewById(R.id.postreport_dislike_img),itemListener);
        initItem((ImageView)view.findViewById(R.id.postreport_spam_img),itemListener);
        initItem((ImageView)view.findViewById(R.id.postreport_harmful_img),itemListener);
        initItem((ImageView)view.findViewById(R.id.postreport_abusive_img),itemListener);

        // Must run after all four initItem calls because onSelected only visits listed items; it
        // gives m_selected a value so Send has a mode to report even if the user taps nothing.
        onSelected(R.id.postreport_dislike_img);

        FDTTextView tvTitle = (FDTTextView)view.findViewById(R.id.textView1);
        tvTitle.setText(R.string.postdetail_report);
        Button btnLeft = (Button)view.findViewById(R.id.button1);
        btnLeft.setVisibility(View.INVISIBLE);
        Button btnRight = (Button)view.findViewById(R.id.button2);
        btnRight.setVisibility(View.INVISIBLE);


        m_btnSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; the dialog closes on Send whether or not one is set.
                if(m_listener!=null){
                    m_listener.onSelected(m_selected);
                }
                m_popup.dismiss();
            }
        });

        m_popup.initWindow();
        m_popup.setContent(layout,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT),Gravity.CENTER_HORIZONTAL);
    }

    private void initItem(ImageView imageView,OnClickListener listener){
        imageView.setOnClickListener(listener);
        m_listItem.add(imageView);
    }

    /**
     * Gives the image whose view id matches the done drawable and resets every other listed image
     * to the unselected drawable, so at most one stays marked; an id matching no item clears all
     * marks and leaves m_selected unchanged.
     */
    private void onSelected(int id){
        for (ImageView imageView : m_listItem) {

            if(id == imageView.getId()){
                imageView.setImageResource(R.drawable.select_done);
                m_selected = PostReportMode.getPostReportMode(imageView.getContentDescription().toString());
                continue;
            }

            imageView.setImageResource(R.drawable.select01);
        }
    }

    public void setListener(PostReportListener listener) {
        this.m_listener = listener;
    }

    public void show(){
        m_popup.show();
    }

    public enum PostReportMode{
        DISLIKE("dislike"),
        SPAM("spam"),
        HARMFUL("harmful"),
        ABUSIVE("abusive");

        String m_strValue;
        PostReportMode(String value){
            m_strValue = value;
        }

        /**
         * Maps a content-description string to a mode by exact, case-sensitive match, e.g. "spam"
         * gives SPAM; null and any unmatched string, such as "Spam", fall back to DISLIKE.
         */
        public static PostReportMode getPostReportMode(String str){
            if(str == null)
                return DISLIKE;
            if(str.equals(ABUSIVE.getValue()))
                return ABUSIVE;
            if(str.equals(SPAM.getValue()))
                return SPAM;
            if(str.equals(HARMFUL.getValue()))
                return HARMFUL;

            return DISLIKE;
        }

        public String getValue(){
            return m_strValue;
        }
    }
    public interface PostReportListener{
        void onSelected(PostReportMode mode);
    }
}
