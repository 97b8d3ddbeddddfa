/*
 * Settings page for a chat room whose IMUser arrives in the arguments under "imuser". initView
 * wires the back button and hides the right-hand icon. It then sets up the QR and members rows
 * through initItem and fills the header through updateView. Row taps route through onClick by view
 * id. The QR row opens a share page with a deeplink built from the client version and the encoded
 * user id. The members row opens the member list and passes the same user. The avatar also gets
 * this listener, but onClick has no case for its id.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.util.ImageLoader;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.IMUser;

import java.net.URLEncoder;

public class Fragment_ChatRoom_Setting extends Fragment_Im_Base implements
        View.OnClickListener {

    TextView m_TvTitle;
    ImageView m_IvGroupAvator;
    TextView m_TvGroupName;
    TextView m_TvGroupMember;

    private IMUser imUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments must carry "imuser"; initView and both row actions read imUser without a
        // null check.
        imUser = (IMUser) bundle.getSerializable("imuser");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_chatroom_setting,
                container, false);
        initView(root);
        return root;
    }

    /**
     * Shared setup for a settings row: it sets the icon and title, shows the arrow and hides the
     * on/off switch. Row clicks reach onClick, which tells rows apart by the id passed here.
     */
    private void initItem(View parent, int id, int icon, int text) {
        View item = parent.findViewById(id);
        item.setOnClickListener(this);

        ImageView iconView = (ImageView) item
                .findViewById(R.id.im_user_item_img_icon);
        iconView.setImageResource(icon);
        TextView titleView = (TextView) item
                .findViewById(R.id.im_user_item_tv_title);
        titleView.setText(text);
        ImageView arrowView = (ImageView) item
                .findViewById(R.id.im_user_item_img_arrow);
        ImageView onOffView = (ImageView) item
                .findViewById(R.id.im_user_item_img_onoff);
        onOffView.setVisibility(View.GONE);
        arrowView.setVisibility(View.VISIBLE);
    }

    private void initView(View root) {

        m_TvTitle = (TextView) root.findViewById(R.id.tv_title);

        View backButton = root.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ForexApplication.getInstance2().getNetworkManager().navigateBack();
            }
        });
        View rightLayout = root.findViewById(R.id.iv_right);
        // INVISIBLE rather than GONE keeps the icon's space, so the title bar layout does not
        // shift.
        rightLayout.setVisibility(View.INVISIBLE);

        initItem(root, R.id.item_group_qr, R.drawable.code,
                R.string.im_user_item_group_qr);
        initItem(root, R.id.item_group_all_members, R.drawable.chat_member,
                R.string.im_group_members);

        m_IvGroupAvator = (ImageView) root.findViewById(R.id.iv_group_avator);
        m_IvGroupAvator.setOnClickListener(this);
        m_TvGroupName = (TextView) root.findViewById(R.id.tv_group_name);
        m_TvGroupMember = (TextView) root.findViewById(R.id.tv_group_member_num);
        updateView(imUser);
    }

    private void showChatRoomMember() {
        Bundle beans = new Bundle();
        beans.putSerializable("imuser", imUser);
        BaseApplication.getInstance().getNetworkManager()
                .showView(86029, beans, false);
    }

    private void showChatRoomQr() {
        // The scheme is the client version string. The one-argument URLEncoder.encode uses the
        // platform default charset to encode the user id.
        String url = ForexApplication.getInstance2().getClientVersion()
                + "://fdt/discover/chatroomlist/chatroom?id="
                + URLEncoder.encode(imUser.userid) + "&a=6.2.4&i=6.2.4";
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", imUser);
        bundle.putString("title",
                getString(R.string.fragment_share_qr_chatroom_title));
        bundle.putString("deeplink", url);
        ForexApplication.getInstance2().getNetworkManager().showView(87116, bundle, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.item_group_qr:
            showChatRoomQr();
            break;
        case R.id.item_group_all_members:
            showChatRoomMember();
            break;
        }
    }

    @Override
    public void loginOK() {
    }

    private void updateView(IMUser user) {
        // For example, a groupMemberNum of 12 shows as "12 " followed by the im_member text.
        m_TvGroupMember.setText(String.valueOf(user.groupMemberNum) + " "
                + getString(R.string.im_member));
        m_TvGroupName.setText(user.username);
        // m_TvTitle is null-checked because the title view is looked up from the layout and may be
        // absent.
        if (m_TvTitle != null) {
            m_TvTitle.setText(user.username);
        }
        // The avatar is loaded only when servingUrl is non-empty; otherwise the layout's default
        // image stays.
        if (!CommonUtils.StringChecks.isNullOrEmpty(user.servingUrl)) {
            ImageLoader loader = ImageLoader.getInstance(ForexApplication
                    .getInstance());
            loader.loadImage(user.servingUrl, 0, m_IvGroupAvator);
        }
    }
}
