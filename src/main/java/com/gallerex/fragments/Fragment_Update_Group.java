/*
 * Lets the user rename a group chat and change its picture, then saves the changes through
 * SocialImManager. onCreate reads the IMUser argument, and onCreateView fills the name field and
 * loads the current face. A new picture comes back through onActivityResult, or from the photo
 * picker via a PrefCache id that onResume reads; processImage turns it into a saved JPEG whose Uri
 * is kept in m_ImgUri. On save, a new picture is uploaded first and the UploadResult event then
 * calls updateGroup; without one, updateGroup is called directly. The GroupOperationResult event
 * ends the flow, and both events arrive only between onResume and onPause, while the fragment is
 * registered on the bus.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.f.net.ImageUtils;
import com.f.net.RandomIds;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.tools.photo.MediaPhoto;
import com.gallerex.common.tools.photo.PhotoBucketManager;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.core.manager.connect.ConnectCenter;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.thridparty.im.SocialImManager;
import com.gallerex.thridparty.im.database.ImProvider;
import com.gallerex.util.ImageLoader;
import com.gallerex.util.PromptToast;

import java.io.File;

public class Fragment_Update_Group extends Fragment_Im_Base implements
        View.OnClickListener {
    public static final int REQUEST_CODE_ALBUM = 100;
    private ImageView m_IvGroupFace;
    private EditText etGroupName;
    private ConnectManager m_connectManager;

    private IMUser m_ImUser;
    /**
     * Set by choosePhoto so that the next onResume reads the picker's selection once, then resets
     * it.
     */
    private boolean m_selectPhoto = false;
    /**
     * Id generated at save time; the same value goes to uploadFile and later to updateGroup, and
     * it stays null when no new picture was chosen.
     */
    private String m_ImgUrl;
    /**
     * Stays null unless the typed name differs from the current one, and is passed to updateGroup
     * as it is.
     */
    private String m_GroupName;
    private Uri m_ImgUri;

    /**
     * True from onCreate until onDestroyView; setInfo loads the stored face only while it is true,
     * so a view rebuilt without a new onCreate does not load it.
     */
    private boolean isFromOncreate = false;

    @Override
    public void loginOK() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CODE_ALBUM:
                Uri imageUri = data.getData();
                // processImage already shows the decoded bitmap, and this then shows the saved
                // JPEG; if processing failed, m_ImgUri is null and a later save does not upload.
                m_ImgUri = processImage(imageUri);
                m_IvGroupFace.setImageURI(m_ImgUri);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.rl_change_group_avator) {
            choosePhoto();
        } else if (v.getId() == R.id.btn_save) {

            // Sends a request only when the name changed or a new image exists; for example, an
            // unchanged name and no image goes straight back without any network call.
            if (!etGroupName.getText().toString().equals(m_ImUser.username)
                    || m_ImgUri != null) {

                if (!etGroupName.getText().toString()
                        .equals(m_ImUser.username))
                    m_GroupName = etGroupName.getText().toString();

                // With an image, the update waits for the upload: onEvent(UploadResult) calls
                // updateGroup with the same m_ImgUrl, so the loading view stays up across both
                // requests.
                if (m_ImgUri != null) {
                    m_ImgUrl = ConnectCenter.generateRequestId();
                    ForexApplication.getInstance2().getImManager()
                            .getSocialImManager().uploadFile(m_ImgUri, m_ImgUrl);
                } else {
                    ForexApplication.getInstance2().getImManager()
                            .getSocialImManager()
                            .updateGroup(m_GroupName, m_ImgUrl, m_ImUser.userid);
                }
                // show loading view
                BaseApplication.getInstance().getNetworkManager()
                        .showTransition(false);
            } else {
                ForexApplication.getInstance2().getNetworkManager().navigateBack();
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_ImUser = (IMUser) getArguments().getSerializable("imuser");
        isFromOncreate = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_group, container,
                false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isFromOncreate = false;
    }

    /**
     * Decodes the image rotated and scaled to the screen's dp width, shows it, and saves it as a
     * quality-90 JPEG named by a random UUID in captured_photos. Returns null after an
     * out-of-memory toast or any other exception.
     */
    private Uri processImage(Uri uri) {
        Bitmap bitmap = null;
        Uri u = null;
        try {
            bitmap = ImageUtils.decodeRotatedBitmap(uri, (int) BaseApplication
                    .getInstance().getDpWidth());
            m_IvGroupFace.setImageBitmap(bitmap);
            String savedId = RandomIds.randomUuid();
            u = ImageUtils.saveBitmapAsJpeg(bitmap, new File(
                    ImageUtils.storageDir, "captured_photos"), savedId, 90);
        } catch (OutOfMemoryError error) {
            Toast.makeText(BaseApplication.getInstance(),
                    "Out Of Memory! Please try again!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
        return u;
    }

    /**
     * Final step of a save: hides the loading view, and on success stores the returned group
     * locally before going back. Result code 755 shows the no-permission message; any other
     * failure shows the generic error.
     */
    public void onEvent(SocialImManager.GroupOperationResult result) {
        BaseApplication.getInstance().getNetworkManager().hideTransition();
        if (result.success) {
            if (result.group != null) {
                ImProvider.saveChatUser(result.group);
            }
            ForexApplication.getInstance2().getNetworkManager().navigateBack();
        } else {
            switch (result.code) {
            case 755:
                PromptToast.showResultMessage(getActivity(),
                        R.string.no_permission_action, false);
                break;
            default:
                PromptToast.showResultMessage(getActivity(),
                        R.string.me_edit_profile_dialog_error, false);
                break;
            }
        }
    }

    /**
     * Second step after an upload: success sends the group update, and failure ends the flow here
     * by hiding the loading view and showing an error.
     */
    public void onEvent(SocialImManager.UploadResult result) {
        if (result.success) {
            ForexApplication.getInstance2().getImManager().getSocialImManager()
                    .updateGroup(m_GroupName, m_ImgUrl, m_ImUser.userid);
        } else {
            BaseApplication.getInstance().getNetworkManager().hideTransition();
            PromptToast.showResultMessage(getActivity(),
                    R.string.me_edit_profile_dialog_error, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ForexApplication.getInstance2().getImManager().getSocialImManager()
                .getEventBus().unregister(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        ForexApplication.getInstance2().getImManager().getSocialImManager()
                .getEventBus().register(this);

        // The picker leaves the chosen photo id under "PhotoIdTag"; it is cleared at once so it is
        // used only once. An empty id reloads the stored face, and an id that is not found changes
        // nothing.
        if (m_selectPhoto) {
            m_selectPhoto = false;
            String id = PrefCache.getInstance().getCache("PhotoIdTag", "");
            PrefCache.getInstance().putCache("PhotoIdTag", "");
            if (CommonUtils.StringChecks.isNullOrEmpty(id)) {
                setUserFace(m_ImUser.servingUrl);
            } else {
                MediaPhoto photo = PhotoBucketManager.getInstance()
                        .findPhotoById(id);
                if (photo != null)
                    m_ImgUri = processImage(photo.getUri());
            }
        }

    }

    private void initView(View v) {

        v.findViewById(R.id.btn_save).setOnClickListener(this);
        v.findViewById(R.id.rl_change_group_avator).setOnClickListener(this);

        v.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForexApplication.getInstance2().getNetworkManager().navigateBack();
            }
        });
        v.findViewById(R.id.iv_right).setVisibility(View.INVISIBLE);

        TextView title = (TextView) v.findViewById(R.id.tv_title);
        title.setText(m_ImUser.username);
        etGroupName = (EditText) v.findViewById(R.id.et_group_name);
        m_IvGroupFace = (ImageView) v.findViewById(R.id.iv_group_avator);

        setInfo();

    }

    /**
     * Loads the photo buckets before opening the picker view and passes the group-cover title in
     * the bundle.
     */
    private void choosePhoto() {
        m_selectPhoto = true;
        PhotoBucketManager.getInstance().loadBuckets(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.im_group_cover));
        BaseApplication.getInstance().getNetworkManager()
                .showView(85003, bundle, false);
    }

    /**
     * Runs on every view creation, so the name field is reset to the stored name each time.
     */
    private void setInfo() {
        etGroupName.setText(m_ImUser.username);
        if (isFromOncreate)
            setUserFace(m_ImUser.servingUrl);
    }

    private void setUserFace(String url) {
        ImageLoader.getInstance(ForexApplication.getInstance2()).loadImage(url, 0, m_IvGroupFace);
    }

}
