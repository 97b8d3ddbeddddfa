/*
 * Lists the ambassadors of one school, taken from a SocialBASchool in the fragment arguments, with
 * name, faculty and year, and photo per row. The rows are filled once in onCreateView from that
 * object, with no request or event bus involved. Tapping a row passes the whole SocialBA to the
 * detail view under Fragment_Discover_BA_Detail.SOCIAL_BA_TAG.
 */
package com.gallerex.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.social.SocialBA;
import com.gallerex.core.manager.data.social.SocialBASchool;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Discover_BA_List extends BaseFragment {
    /**
     * Argument key for the SocialBASchool; the school fragment uses it when a school has more than
     * one ambassador.
     */
    public static final String BA_SCHOOL_TAG = "BASchoolTag";
    /**
     * Stays null without arguments; initTitleBar reads its Name.
     */
    private SocialBASchool m_BASchool = null;
    private BAListAdapter m_adapter;

    class BAListAdapter extends ArrayAdapter<SocialBA> {

        private Context m_context;
        /**
         * A value of -1 means not computed; getPhotoSize converts 40dp to pixels on first use and
         * caches it.
         */
        private int m_nPhotoSize = -1;

        public BAListAdapter(Context context, List<SocialBA> objects) {
            super(context, 0, objects);
            m_context = context;
        }

        private int getPhotoSize() {
            if (m_nPhotoSize <= 0) {
                m_nPhotoSize = (int) CommonUtils.dpToPx(40.0f);
            }
            return m_nPhotoSize;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so text, image and listener are all set again below for
            // the current position.
            View retView = convertView;
            if (retView == null) {
                LayoutInflater inflater = LayoutInflater.from(m_context);
                retView = inflater.inflate(R.layout.discover_groupitem, null);
            }
            final SocialBA tBA = getItem(position);

            FDTTextView txtItem = (FDTTextView) retView.findViewById(R.id.discover_group_row_item);
            FDTTextView txtDetail = (FDTTextView) retView.findViewById(R.id.discover_group_row_item_detail);
            FDTImageView imgIcon = (FDTImageView) retView.findViewById(R.id.discover_group_row_icon);

            txtItem.setText(String.format("%s  %s", tBA.First_Name, tBA.Last_Name));
            // Unlike the group rows, the detail line is shown here with faculty then year from the
            // format resource.
            txtDetail.setText(String.format(BaseApplication.getInstance().getString(R.string.discover_school_faculty), tBA.Faculty, tBA.Year));

            // A null, empty or literal "null" URL counts as no photo, and the icon is cleared so a
            // recycled row does not show another person's picture.
            if(tBA.Profile_Url!=null&&!tBA.Profile_Url.equals("")&&!tBA.Profile_Url.equals("null")) {
                imgIcon.setImageUrl(tBA.Profile_Url, getPhotoSize());
            }else {
                imgIcon.setImageURI(Uri.parse(""));
            }

            retView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // The whole SocialBA is passed, so the detail fragment's onCreate can read it
                    // back under its own key.
                    bundle.putSerializable(Fragment_Discover_BA_Detail.SOCIAL_BA_TAG, tBA);
                    BaseApplication.getInstance().getNetworkManager()
                    .showView(86010, bundle, false);
                }
            });

            return retView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            m_BASchool = (SocialBASchool) bundle.getSerializable(BA_SCHOOL_TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.discover_ba_list, container, false);

        ListView listView= (ListView)rootView.findViewById(R.id.discover_ba_list_listview);

        TextView emptyView = (TextView)rootView.findViewById(android.R.id.empty);
        // The empty view is displayed whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
        listView.setSelector(new ColorDrawable(BaseApplication.getInstance().getResources().getColor(R.color.sys_gray_bg)));

        m_adapter = new BAListAdapter(getActivity(), new ArrayList<SocialBA>());
        // A null school or null BA_List leaves this list empty, so the empty view appears instead
        // of rows.
        List<SocialBA> list = new ArrayList<SocialBA>();

        if (m_BASchool != null && m_BASchool.BA_List != null) {
            for (SocialBA ba : m_BASchool.BA_List) {
                list.add(ba);
            }
        }

        // Rows are added before setAdapter, so the first layout already shows them.
        m_adapter.addAll(list);
        listView.setAdapter(m_adapter);

        initTitleBar(rootView);

        return rootView;
    }


    public void initTitleBar(View root) {
        // Title is the school name.
        TitleBarHelper.setupTitleBar(root, m_BASchool.Name);
    }

    @Override
    public void loginOK() {
    }
}
