/*
 * Shows a user's ID, name and avatar above a QR code that encodes a share link carrying the
 * logged-in user's ID and a referral code fetched from the server. onCreate takes the ID, name and
 * image from the arguments, and onCreateView binds the views and draws them through refreshUser.
 * onResume registers on the user event bus, requests a profile refresh when the name or image is
 * missing, and calls reload. reload's success callback builds the link and turns it into a bitmap
 * through generalBitmap and encodeAsBitmap.
 */
package com.gallerex.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialUserManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.web.manager.MetaJsonCallback;
import com.gallerex.web.manager.ProfileApi;
import com.gallerex.web.manager.WebManager;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class Fragment_Me_FDTPass extends BaseFragment {

    public static final String USER_NAME_KEY = "UserNameKey";
    public static final String USER_IMAGE_KEY = "UserImageKey";
    public static final String USER_ID_KEY = "UserIDKey";
    private String m_strUserName = "";
    /**
     * Defaults to the current user when the fragment is built. It is replaced by the USER_ID_KEY
     * argument when arguments exist.
     */
    private String m_strUserID = BaseApplication.getInstance().getCurrentUserId();
    private String m_strUserImage = "";

    private TextView m_tvName;
    private TextView m_tvID;
    private FDTImageView m_imgPhoto;
    private ImageView m_imgCode;

    @Override
    public void loginOK() {

    }

    /**
     * Hints are passed only when a character set is needed, otherwise null. Width and height are
     * read back from the BitMatrix because the writer decides its final size. Pixels fill row by
     * row at y*width + x, so with width 280 the point (3, 2) is index 563. Set modules become
     * opaque black and all others are fully transparent.
     */
    private Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) throws WriterException {
        String contentsToEncode = contents;
        Map<EncodeHintType, Object> hints = null;
        String encoding = guessAppropriateEncoding(contentsToEncode);
        if (encoding != null) {
            hints = new HashMap<EncodeHintType, Object>(2);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = writer.encode(contentsToEncode, format, img_width, img_height, hints);
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? 0xff000000 : 0x00ffffff;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Encodes into a square 140dp on each side. If encoding fails, the error is printed and null
     * is returned, which clears the image view when it is set.
     */
    private Bitmap generalBitmap(String s) {
        int w = (int) CommonUtils.dpToPx(140.0F);
        int h = (int) CommonUtils.dpToPx(140.0F);
        Bitmap bitmap = null;
        FileOutputStream f = null;
        try {
            bitmap = encodeAsBitmap(s, BarcodeFormat.QR_CODE, w, h);
        } catch (Exception e) {
            e.printStackTrace();
        } finally  {
            if (f != null) {
                try {
                    f.close();
                } catch (Exception e) {

                }
            }
        }

        return bitmap;
    }

    /**
     * Returns UTF-8 as soon as any character is above 0xFF. For example, plain ASCII text returns
     * null, and the writer then uses its own default character set.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each argument key that is absent falls back to its default: the current user for the ID,
        // and empty text for the name and image.
        if (getArguments() != null) {
            m_strUserID = getArguments().getString(USER_ID_KEY, BaseApplication.getInstance().getCurrentUserId());
            m_strUserName = getArguments().getString(USER_NAME_KEY, "");
            m_strUserImage = getArguments().getString(USER_IMAGE_KEY, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.me_fdt_pass, container, false);

        m_tvID = (TextView) rootView.findViewById(R.id.me_fdt_pass_txt_userid);
        m_tvName = (TextView) rootView.findViewById(R.id.me_fdt_pass_txt_nickname);
        m_imgPhoto = (FDTImageView) rootView.findViewById(R.id.me_fdt_pass_img_user);
        m_imgCode = (ImageView) rootView.findViewById(R.id.me_fdt_pass_img_code);
        refreshUser();

        TitleBarHelper.setupTitleBar(rootView, R.string.me_profile_qr_code);

        return rootView;
    }

    private void refreshUser() {
        m_tvID.setText(m_strUserID);
        m_tvName.setText(m_strUserName);
        // The literal text "null" is treated the same as no image URL.
        if (CommonUtils.isNotEmpty(m_strUserImage) && !m_strUserImage.equals("null")) {
            m_imgPhoto.setImageUrl(m_strUserImage, (int) CommonUtils.dpToPx(60.0F));
        } else {
            m_imgPhoto.setImageURI((android.net.Uri) null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().register(this);
        // The profile is fetched only when the name or image is still missing, and the result
        // comes back through the bus registered just above. reload runs on every resume, so the
        // referral code is fetched again each time.
        if (m_strUserName == null || m_strUserImage == null || m_strUserName.equals("") || m_strUserImage.equals("")) {
            ForexApplication.getInstance2().getSocialManager().getSocialUserManager().refreshUser(m_strUserID);
        }
        reload();
    }

    /**
     * Any successful UserProfileEvent replaces the name and image, whichever user it carries, as
     * long as the fragment is still attached.
     */
    public void onEvent(SocialUserManager.UserProfileEvent e) {

        if (getActivity() != null && getView() != null) {
            if (e.status == SocialManager.ResultState.SUCCESS) {
                m_strUserName = e.user.username;
                m_strUserImage = e.user.servingUrl;
                refreshUser();
            }
        }
    }

    private void reload() {
        WebManager.createRetrofit().create(ProfileApi.class).getReferralCode().enqueue(new MetaJsonCallback("getReferralCode") {

            @Override
            public void onError(Throwable error) {
            }

            @Override
            public void onSuccess(String data) {
                // The request is asynchronous, so the result is dropped if the fragment has lost
                // its activity or view in the meantime.
                if (getActivity() == null || getView() == null) return;
                String code = "" + meta.optString("referralCode");
                String shareUrl = getString(R.string.me_profile_fdt_pass_url);
                // The link is the resource base URL followed by /user with the logged-in user's
                // ID, the referral code and fixed query values. It does not use m_strUserID.
                shareUrl += "/user?userid=" + ForexApplication.getInstance2().getCurrentUserId() + "&referralcode=" + code
                        + "&language=CN&a=6.2.4&i=6.2.4";
                m_imgCode.setImageBitmap(generalBitmap(shareUrl));
            }
        });
    }
}
