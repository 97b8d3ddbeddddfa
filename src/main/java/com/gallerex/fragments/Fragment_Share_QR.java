/*
 * Shows a QR code for a deeplink passed in the arguments, under a header for a user or group, and
 * lets the user save that card to the gallery or share it. onCreate asks SocialCacheHelper to
 * generate a URL for the deeplink and registers on the default EventBus. onEvent turns the
 * matching result into a QR bitmap and an expiry date line. Each save or share tap renders the
 * card container into a new bitmap through getQRBitmap, then picks the target from the tapped
 * view's id.
 */
package com.gallerex.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.gallerex.common.CommonUtils;
import com.gallerex.core.manager.data.social.manager.SocialCacheHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Sharing;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.thridparty.share.BaseShareManager;
import com.gallerex.util.ImageLoader;
import com.gallerex.util.PromptToast;

import java.util.Calendar;

public class Fragment_Share_QR extends BaseFragment implements View.OnClickListener {

  private String  m_Title;
  private String  m_Deeplink;
  private View    m_ShareQRContainer;
  private TextView m_QRDespView;
  private IMUser  m_User;
  private ImageView m_QRImageView;

  private void initTitle(View v) {
    ((ImageView) v.findViewById(R.id.leftBtn)).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        ForexApplication.getInstance2().getNetworkManager().navigateBack();
      }
    });

    ((TextView) v.findViewById(R.id.titleView)).setText(m_Title);
  }

  /**
   * Builds a bitmap the size of the card plus a 40dp white footer, draws the card, the footer and
   * the logo, then a grey border inset by 3dp with a 6dp corner radius (6px and 12px at density
   * 2). RGB_565 has no alpha channel. If createBitmap throws, for example when the card has zero
   * width, or memory runs out, null is returned; a failure after that returns the bitmap as far as
   * it was drawn.
   */
  public Bitmap getQRBitmap() {
    final int bottomHeight = (int) CommonUtils.dpToPx(40);
    final int width = (int) CommonUtils.dpToPx(3);
    Bitmap shareBitmap = null;
    try {
      View view = m_ShareQRContainer;
      shareBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight() + bottomHeight, Bitmap.Config.RGB_565);
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      Canvas canvas = new Canvas(shareBitmap);
      view.draw(canvas);

      paint.setColor(Color.WHITE);
      canvas.drawRect(0, view.getHeight(), view.getWidth(), view.getHeight() + bottomHeight, paint);

      Drawable logo = getResources().getDrawable(R.drawable.share_logo);
      BitmapDrawable drawable = (BitmapDrawable) logo;
      Bitmap logoBitmap = drawable.getBitmap();
      // The logo is centred horizontally, (width - intrinsic width) >> 1. Its top sits a quarter of the
      // way into the footer: with a 40dp footer at density 2 that is 80px, so the logo starts 20px
      // below the card.
      canvas.drawBitmap(logoBitmap, (view.getWidth() - drawable.getIntrinsicWidth()) >> 1,
          view.getHeight() + (bottomHeight >> 2), paint);

      paint.setColor(getResources().getColor(R.color.color_FFDBDBDB));
      paint.setStrokeWidth(CommonUtils.dpToPx(1));
      paint.setStyle(Paint.Style.STROKE);
      canvas.drawRoundRect(new RectF(width, width, shareBitmap.getWidth() - width, shareBitmap.getHeight() - width),
          width << 1, width << 1, paint);
    } catch (Exception e) {
    } catch (OutOfMemoryError e) {
    }
    return shareBitmap;
  }

  @Override
  public void loginOK() {}

  public void onClick(View v) {
    int viewId = v.getId();

    // The card is rendered on every tap; a null result gives the same failure toast for every
    // button.
    Bitmap shareBitmap = getQRBitmap();

    if (shareBitmap == null) {
      PromptToast.showToast(R.string.share_generate_image_failed, Toast.LENGTH_SHORT);
      return;
    }

    // Mapping as coded: the wechat_friend container gives WECHAT_SDK, the wechat container
    // WECHATFRIEND_SDK, the qq container QQ_SDK.
    Popup_Sharing.ShareType type = Popup_Sharing.ShareType.WECHAT_SDK;
    if (viewId == R.id.share_wechat_friend_container) {
      type = Popup_Sharing.ShareType.WECHAT_SDK;
    } else if (viewId == R.id.share_wechat_container) {
      type = Popup_Sharing.ShareType.WECHATFRIEND_SDK;
    } else if (viewId == R.id.share_qq_container) {
      type = Popup_Sharing.ShareType.QQ_SDK;
    } else if (viewId == R.id.save_qr_image_btn) {
      // The image title is the user id when a user was passed, else the current time in
      // milliseconds; a null or empty path means nothing was saved, and then neither toast nor
      // scan broadcast happens.
      String imagePath = MediaStore.Images.Media.insertImage(this.getActivity().getContentResolver(), shareBitmap,
          m_User != null ? m_User.userid : String.valueOf(System.currentTimeMillis()), "");
      if (!TextUtils.isEmpty(imagePath)) {
        PromptToast.showToast(R.string.fragment_share_save, Toast.LENGTH_SHORT);
        try {
          getActivity().sendBroadcast(
              new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(imagePath)));
        } catch (Exception e) {
        }
      }
      return;
    } else {
      return;
    }

    // Sharing goes ahead only when a manager exists for the type and reports its app installed;
    // otherwise a not-found toast is shown.
    BaseShareManager manager = Popup_Sharing.getShareManager(type);
    if (manager != null && manager.isInstalled(type)) {
      manager.share(type, shareBitmap);
    } else {
      PromptToast.showToast(R.string.share_unfound, Toast.LENGTH_SHORT);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      m_Title = args.getString("title");
      m_User = (IMUser) args.getSerializable("user");
      m_Deeplink = args.getString("deeplink");
    }
    // Without a deeplink the fragment leaves at once and skips the EventBus registration. onDestroy
    // repeats the same emptiness test, so register and unregister stay paired.
    if (TextUtils.isEmpty(m_Deeplink)) {
      ForexApplication.getInstance2().getNetworkManager().navigateBack();
      return;
    }
    EventBus.getDefault().register(this);
    SocialCacheHelper.generateQrUrl(m_Deeplink);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_share_qr, container, false);
    initTitle(v);
    m_ShareQRContainer = v.findViewById(R.id.qr_container);
    m_QRImageView = (ImageView) v.findViewById(R.id.qr_image);
    m_QRDespView = (TextView) v.findViewById(R.id.qr_image_desp);
    ImageView headImage = (ImageView) v.findViewById(R.id.head_image);
    TextView headTitle = (TextView) v.findViewById(R.id.head_title);
    TextView headDesp = (TextView) v.findViewById(R.id.head_desp);
    Button saveBtn = (Button) v.findViewById(R.id.save_qr_image_btn);
    saveBtn.setEnabled(true);
    saveBtn.setOnClickListener(this);
    v.findViewById(R.id.share_wechat_friend_container).setOnClickListener(this);
    v.findViewById(R.id.share_wechat_container).setOnClickListener(this);
    v.findViewById(R.id.share_qq_container).setOnClickListener(this);

    // The title falls back to the user id when the username is empty; the avatar loads at 50dp
    // only with a serving URL, and the member count line appears only for groups.
    if (m_User != null) {
      headTitle.setText(TextUtils.isEmpty(m_User.username) ? m_User.userid : m_User.username);
      if (!TextUtils.isEmpty(m_User.servingUrl)) {
        ImageLoader.getInstance(ForexApplication.getInstance()).loadImage(m_User.servingUrl,
            (int) CommonUtils.dpToPx(50), headImage);
      }
      if (m_User.isGroup) {
        headDesp.setText(getString(R.string.fragment_share_qr_group_desp,
            String.valueOf(m_User.groupMemberNum)));
      }
    }
    // The QR image height is the screen width minus 96dp, e.g. 1080px at density 3 gives 1080 -
    // 288 = 792px.
    m_QRImageView.getLayoutParams().height = (int) 
        (ForexApplication.getInstance2().getScreenWidth() - CommonUtils.dpToPx(96));
    return v;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (!TextUtils.isEmpty(m_Deeplink)) {
      EventBus.getDefault().unregister(this);
    }
  }

  public void onEvent(SocialCacheHelper.QrUrlResult event) {
    // Events carrying a different deeplink in username are ignored, so only this fragment's request
    // is shown.
    if (m_Deeplink == null || !m_Deeplink.equals(event.username)) {
      return;
    }
    // The QR bitmap is a 140dp square, 280px at density 2.
    if (event.success) {
      int size = (int) CommonUtils.dpToPx(140);
      Bitmap qrBitmap = CommonUtils.createQrCode(event.url, size, size);
      m_QRImageView.setImageBitmap(qrBitmap);

      Calendar cal = Calendar.getInstance();
      // A positive failureTime is taken as the expiry time in milliseconds. Calendar.MONTH counts
      // from zero, hence the +1: a date in March gives 2 and is shown as 3.
      if (event.failureTime > 0) {
        cal.setTimeInMillis(event.failureTime);
      } else {
        // default, we will expire this image after 7 days.
        cal.add(Calendar.DAY_OF_YEAR, 7);
      }
      m_QRDespView.setText(getString(R.string.fragment_share_qr_group_time, String.valueOf(cal.get(Calendar.MONTH) + 1), String.valueOf(cal.get(Calendar.DAY_OF_MONTH))));
    } else {
      PromptToast.showResultMessage(event.errorMsg, false);
    }
  }
}
