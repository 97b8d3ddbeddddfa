/*
 * Shows one ambassador's profile (name, faculty and year, photo, about text) from a SocialBA
 * passed in the fragment arguments, with a list of that user's groups underneath. onCreate reads
 * the SocialBA, and onCreateView builds the profile header and an empty group adapter from it, so
 * the arguments must carry the SocialBA before the view is created. Each onResume registers on the
 * group and profile event buses, shows the progress bar and asks the group manager for the user's
 * PRIVATE groups. onEvent(GroupListResult) then refills the adapter and hides the progress bar,
 * and onPause unregisters from both buses.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.social.SocialBA;
import com.gallerex.core.manager.data.social.SocialGroup;
import com.gallerex.core.manager.data.social.manager.SocialGroupManager;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Discover_BA_Detail extends BaseFragment {
    /**
     * Argument key for the SocialBA shown here; the list and school fragments put the chosen
     * ambassador under this key.
     */
    public static final String SOCIAL_BA_TAG = "SocialBATag";
    private SocialBA m_socialBa;

    private FDTImageView m_imgPhoto;
    /**
     * Created empty in onCreateView and filled only by onEvent when a group list arrives.
     */
    private BAGroupAdapter m_adapter;
    private ProgressBar m_progressBar;

    /**
     * Binds SocialGroup rows into the shared discover_groupitem layout, showing only the group
     * name and icon.
     */
    private class BAGroupAdapter extends ArrayAdapter<SocialGroup> {

        private Context m_context;
        /**
         * A value of -1 means the pixel size is not computed yet; getPhotoSize fills it on first
         * use.
         */
        private int m_nPhotoSize = -1;

        public BAGroupAdapter(Context context, List<SocialGroup> objects) {
            super(context, 0, objects);
            m_context = context;
        }

        /**
         * Converts 40dp to pixels once and caches it, so later rows skip the conversion.
         */
        private int getPhotoSize() {
            if (m_nPhotoSize <= 0) {
                m_nPhotoSize = (int) CommonUtils.dpToPx(40.0f);
            }
            return m_nPhotoSize;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and only a null convertView is inflated, so every field
            // below is reset on each call to avoid stale data from an earlier position.
            View retView = convertView;
            if (retView == null) {
                LayoutInflater inflater = LayoutInflater.from(m_context);
                retView = inflater.inflate(R.layout.discover_groupitem, null);
            }
            final SocialGroup tGroup = getItem(position);

            FDTTextView txtItem = (FDTTextView) retView.findViewById(R.id.discover_group_row_item);
            FDTImageView imgIcon = (FDTImageView) retView.findViewById(R.id.discover_group_row_icon);
            View txtDetail = retView.findViewById(R.id.discover_group_row_item_detail);

            // Group rows have no second line, so the detail view is hidden even when a recycled
            // row shows it.
            txtDetail.setVisibility(View.GONE);
            txtItem.setText(tGroup.name);
            // A null, empty or literal "null" URL counts as no image, and the else branch clears
            // the icon so a recycled row does not keep the previous group's picture.
            if(tGroup.servingUrl!=null&&!tGroup.servingUrl.equals("")&&!tGroup.servingUrl.equals("null")) {
                imgIcon.setImageUrl(tGroup.servingUrl, getPhotoSize());
            }else {
                imgIcon.setImageURI(Uri.parse(""));
            }

            // The listener is replaced on every bind, so it always captures the group now shown in
            // this row.
            retView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("groupid", tGroup.groupid);

                    // If the current user's id is among the group's member ids, one view is
                    // opened, otherwise another; both get the same bundle carrying the group id.
                    if (tGroup.member_userids.contains(SocialManager.getCurrentUserId())) {
                        BaseApplication.getInstance().getNetworkManager()
                        .showView(82009, bundle, false);
                    } else {
                        BaseApplication.getInstance().getNetworkManager()
                        .showView(82007, bundle, false);
                    }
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
            // Without arguments m_socialBa stays null, and onCreateView dereferences it.
            m_socialBa = (SocialBA) bundle.getSerializable(SOCIAL_BA_TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.discover_ba_detail, container, false);

        m_imgPhoto = (FDTImageView)rootView.findViewById(R.id.discover_ba_detail_img_photo);
        m_progressBar = (ProgressBar)rootView.findViewById(R.id.discover_ba_detail_progressBar);
        TextView txtName = (TextView)rootView.findViewById(R.id.discover_ba_detail_tv_name);
        // Names are joined with two spaces, the same format initTitleBar uses for the title.
        txtName.setText(String.format("%s  %s", m_socialBa.First_Name, m_socialBa.Last_Name));

        TextView txtSchool = (TextView)rootView.findViewById(R.id.discover_ba_detail_tv_faculty);
        // The format resource takes faculty first and year second.
        txtSchool.setText(String.format(BaseApplication.getInstance().getString(R.string.discover_school_faculty), m_socialBa.Faculty, m_socialBa.Year));

        View viewBGPanel = rootView.findViewById(R.id.discover_ba_detail_panel_bg);
        // Tapping the profile panel opens a view keyed by this ambassador's user id.
        viewBGPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle arg = new Bundle();
                arg.putString("userid", m_socialBa.User_ID);

                BaseApplication.getInstance().getNetworkManager()
                .showView(83005, arg, false);
            }
        });

        // Same no-image rule as the group rows (null, empty or "null"), but at 90dp for the larger
        // profile photo.
        if(m_socialBa.Profile_Url!=null&&!m_socialBa.Profile_Url.equals("")&&!m_socialBa.Profile_Url.equals("null")) {
            m_imgPhoto.setImageUrl(m_socialBa.Profile_Url, (int) (CommonUtils.dpToPx(90.0f)));
        }else {
            m_imgPhoto.setImageURI(Uri.parse(""));
        }

        ListView listBAGroup = (ListView)rootView.findViewById(R.id.discover_ba_detail_list);
        listBAGroup.setDivider(new ColorDrawable(BaseApplication.getInstance().getResources().getColor(R.color.sys_lightGray)));
        listBAGroup.setDividerHeight((int)CommonUtils.dpToPx(1.0f));

        View headerView = inflater.inflate(R.layout.discover_ba_detail_header, null, false);
        TextView txtAbout = (TextView)headerView.findViewById(R.id.discover_ba_detail_header_tv_about);
        txtAbout.setText(m_socialBa.Depiction);
        // The about text sits in a list header rather than a separate view, and it is added before
        // setAdapter because older Android versions reject addHeaderView after an adapter is set.
        listBAGroup.addHeaderView(headerView);

        // Starts with no rows; groups appear once onEvent receives a result.
        m_adapter = new BAGroupAdapter(getActivity(), new ArrayList<SocialGroup>());
        listBAGroup.setAdapter(m_adapter);

        initTitleBar(rootView);

        return rootView;
    }


    public void initTitleBar(View root) {
        TitleBarHelper.setupTitleBar(root, String.format("%s  %s", m_socialBa.First_Name, m_socialBa.Last_Name));
    }

    @Override
    public void loginOK() {
    }

    /**
     * Called on the group manager's event bus. Only a SUCCESS result with a non-null list replaces
     * the rows, so a failure keeps what is shown; the progress bar is hidden in every case.
     */
    public void onEvent(SocialGroupManager.GroupListResult result) {
        if (result.status == SocialManager.ResultState.SUCCESS) {
            if (result.groups != null) {
                // Clearing first stops repeated resumes from stacking duplicate groups.
                m_adapter.clear();
                for (int i = 0; i < result.groups.size(); i++) {
                    m_adapter.add(result.groups.get(i));
                }
                m_adapter.notifyDataSetChanged();
            }
        }
        //then hide progress
        m_progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the registrations in onResume so this fragment stops getting events while
        // paused.
        ForexApplication.getInstance2().getSocialManager().getSocialGroupManager().getEventBus().unregister(this);
        ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration comes before the request below so a fast response is not missed.
        ForexApplication.getInstance2().getSocialManager().getSocialGroupManager().getEventBus().register(this);
        ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().register(this);
        //first show progress
        m_progressBar.setVisibility(View.VISIBLE);
        // Requests the PRIVATE group type for this ambassador's user id; rows are refreshed when a
        // GroupListResult arrives on the bus registered above.
        ForexApplication.getInstance2().getSocialManager().getSocialGroupManager().onGroupTypeChanged(SocialGroupManager.GroupType.PRIVATE, m_socialBa.User_ID);
    }
}
