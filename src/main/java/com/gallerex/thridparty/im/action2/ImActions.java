/*
 * Static helpers for the IM screens, grouped in one class. The menu arrays hold string resource
 * ids for user action lists. The open methods pack a Bundle and ask the network manager to show a
 * view by numeric id. The send methods forward to the social IM manager. The bitmap helpers decode
 * a downsampled image, read its EXIF rotation, rotate it and save it as JPEG. A rating prompt is
 * built only after a closed-position order check and a 30-day timestamp check that share one
 * preference key.
 */
package com.gallerex.thridparty.im.action2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.SortedCache;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.account.ClosedPositionCache;
import com.gallerex.core.manager.data.account.Order;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.forex.LocalizedStrings;
import com.gallerex.popup.Dialog_List_Action;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.util.BitmapUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;

public class ImActions {

    /**
     * Each menu is an array of string resource ids for one kind of user; strangerMenu, userMenu
     * and friendMenu hold the same two ids, and only mutedMenu adds the chatroom_mute entry.
     */
    public static final int[] groupOwnerMenu = {R.string.im_view_profile, R.string.im_send_msg,
            R.string.im_group_set_admin, R.string.im_group_kickout_member};
    public static final int[] groupAdminMenu = {R.string.im_view_profile, R.string.im_send_msg,
            R.string.im_group_remove_admin, R.string.im_group_kickout_member};
    public static final int[] strangerMenu = {R.string.im_view_profile, R.string.im_send_msg};
    public static final int[] memberMenu = {R.string.im_view_profile, R.string.im_send_msg,
            R.string.im_group_kickout_member};
    public static final int[] userMenu = {R.string.im_view_profile, R.string.im_send_msg};
    public static final int[] friendMenu = {R.string.im_view_profile, R.string.im_send_msg};
    public static final int[] mutedMenu = {R.string.im_view_profile, R.string.chatroom_mute};
    public static final int[] profileOnlyMenu = {R.string.im_view_profile};

    /**
     * Rotates with a Matrix and filtered createBitmap, returning a new bitmap or null when both
     * attempts fail; the source bitmap is never recycled here, so the caller still owns it.
     */
    public static Bitmap rotateBitmap(final int degrees, final Bitmap b) {
        Bitmap res = null;

        final Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        try {
            res = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
        } catch (final Exception e) {
            // Reached only after the full-size createBitmap threw an Exception, so res is still
            // null; the retry takes the top-left 4/5 region, e.g. 1000x800 becomes 800x640 before
            // rotation, and any failure there leaves null.
            if (res == null) {
                System.gc();
                try {
                    res = Bitmap.createBitmap(b, 0, 0, b.getWidth() * 4 / 5,
                            b.getHeight() * 4 / 5, matrix, true);
                } catch (OutOfMemoryError | Exception e1) {

                }
            }
        } catch (final OutOfMemoryError e) {

        }

        System.gc();

        return res;
    }

    /**
     * Loads recent contacts with a null argument before opening the chat with the fixed service
     * account from getServiceUserId.
     */
    public static void openServiceChat() {
        ForexApplication.getInstance2().getImManager().getMessageManager().loadRecentContacts(null);
        openChat(new IMUser(getServiceUserId()));

    }

    /**
     * The IMUser travels in the Bundle as a Serializable under "ContactUserTag"; view id 86021 is
     * passed with false as the third argument.
     */
    public static void openChat(final IMUser user) {
        final Bundle b = new Bundle();
        b.putSerializable("ContactUserTag", user);
        BaseApplication.getInstance().getNetworkManager()
                .showView(86021, b, false);
    }

    /**
     * A user found by the social IM manager is passed through unchanged; when the lookup returns
     * null, a new IMUser is built with the two-argument constructor and false.
     */
    public static void openChatWithUser(final String user) {
        final Bundle bundle = new Bundle();
        IMUser userImpl = ForexApplication.getInstance2().getImManager().getSocialImManager().findUser(user);
        if (userImpl == null) {
            if (userImpl != null) {
                userImpl = new IMUser(user);
            } else {
                userImpl = new IMUser(user, false);

            }
        }

        openChat(userImpl);

    }

    /**
     * Hides the transition first, then passes both strings straight to the social manager's
     * kickGroupUser.
     */
    public static void sendMessage(final String chatTo, final String message) {

        ForexApplication.getInstance2().getNetworkManager().hideTransition();

        ForexApplication.getInstance2().getImManager().getSocialImManager().kickGroupUser(chatTo, message);
    }

    /**
     * Forwards all six arguments unchanged, in the same order, to muteChatRoomMember.
     */
    public static void sendCustomMessage(final String chatTo, final String text,
            final int distance, final String label, final boolean retrain,
            final String distancDimension) {
        ForexApplication.getInstance2().getImManager().getSocialImManager()
                .muteChatRoomMember(chatTo, text, distance, label, retrain, distancDimension);
    }

    /**
     * Wraps the single type string in a JSON array, e.g. "a" becomes ["a"], and hides the
     * transition only after changeAdmin returns.
     */
    public static void sendListMessage(final String chatTo, final String type,
            final String group) {
        final JSONArray array = new JSONArray();
        array.put(type);
        ForexApplication.getInstance2().getImManager().getSocialImManager()
                .changeAdmin(chatTo, array.toString(), group);
        ForexApplication.getInstance2().getNetworkManager().hideTransition();
    }

    /**
     * Missing parent directories are created first, and the bitmap is written as JPEG at quality
     * 80; true is returned only when flush and close both succeed, and any exception gives false.
     */
    public static boolean saveBitmap(final Bitmap bitmap, final String path) {
        final File f = new File(path);
        boolean result = false;
        FileOutputStream fOut = null;
        BufferedOutputStream bos = null;

        try {
            final File parent = f.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            fOut = new FileOutputStream(f);
            bos = new BufferedOutputStream(fOut);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);

            bos.flush();
            bos.close();

            result = true;
        } catch (final Exception e) {
            // On failure only the raw file stream is closed; the partly written file is left on
            // disk.
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (final Exception ignored) {
                }
            }
        }

        return result;
    }

    /**
     * Picks one of two fixed service account ids by whether the region is China.
     */
    public static String getServiceUserId() {
        return AppSettings.getRegion2().isChina() ? "fxmcn004" : "fxmen004";
    }

    /**
     * The id goes in the Bundle under "userid" for view 83005.
     */
    public static void openUserProfile(final String userId) {
        final Bundle b = new Bundle();
        b.putString("userid", userId);
        BaseApplication.getInstance().getNetworkManager()
                .showView(83005, b, false);
    }

    /**
     * Maps EXIF orientation 3 to 180, 6 to 90 and 8 to 270 degrees; a missing tag reads as 1, and
     * that, any other value or a read error all give 0.
     */
    public static int readExifRotation(final String path) {
        int ret = 0;
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(path);
            final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

            switch (orientation) {
                case 3:
                    ret = 180;
                    break;
                case 6:
                    ret = 90;
                    break;
                case 8:
                    ret = 270;
                    break;
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Fills the welcome string resource's format slot with the HTML anchor from getFaqLink.
     */
    public static String getWelcomeMessage() {
        return String.format(
                ForexApplication.getInstance().getResources().getString(R.string.im_message_welcome_serve),
                getFaqLink());
    }

    /**
     * Two-pass decode: the bounds-only pass fills the option's width and height, then the sample
     * size is sized against the screen width and height before the real decode; any error or
     * OutOfMemoryError yields whatever bm held, often null.
     */
    public static Bitmap decodeSampledBitmap(final String imageFile) {
        Bitmap bm = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();

        try {
            options.inJustDecodeBounds = true;
            bm = BitmapFactory.decodeFile(imageFile, options);

            options.inSampleSize = BitmapUtils
                    .calculateInSampleSize(options, BaseApplication.getInstance().getResources()
                            .getDisplayMetrics().widthPixels, BaseApplication.getInstance()
                            .getResources().getDisplayMetrics().heightPixels);
            options.inJustDecodeBounds = false;

            bm = BitmapFactory.decodeFile(imageFile, options);
        } catch (OutOfMemoryError | Exception e) {

        }

        return bm;
    }

    /**
     * All three checks must pass: a closed-position order with a positive price, no prompt in the
     * last 30 days, and canShowRating, which as shown always returns true.
     */
    public static void showRatingDialogIfNeeded() {
        if (!hasOpenPositions() || wasRatingShownRecently() || !canShowRating())
            return;

        showRatingDialog();
    }

    public static void openMarketPage() {
        try {
            final Uri uri = Uri.parse("market://details?id="
                    + ForexApplication.getInstance2().getPackageName());
            final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ForexApplication.getInstance2().getMainActivity().startActivity(goToMarket);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an anchor to the FAQ_Url market string; the link text is chosen by the China region
     * first, then Traditional Chinese, otherwise English.
     */
    private static String getFaqLink() {
        final String url = LocalizedStrings.getMarketString("FAQ_Url");

        if (AppSettings.getRegion2().isChina()) {
            return "<a href=\"" + url + "\">戳这里!</a>";
        } else if (AppSettings.getLanguage2().isTraditionChinese()) {
            return "<a href=\"" + url + "\">點這裡</a>";
        }

        return "<a href=\"" + url + "\">Click here</a>";
    }

    /**
     * Scans the default account's closed-position cache and returns true at the first order whose
     * price is above 0; a missing account, cache or empty order list gives false.
     */
    private static boolean hasOpenPositions() {
        final Account acc = ForexApplication.getInstance2().getDataManager().getOrderManager()
                .getDefaultAccount();

        if (acc == null)
            return false;

        final ClosedPositionCache cpc = acc.getClosedPositionManager();

        if (cpc == null)
            return false;

        final SortedCache<String, Order> orders = cpc
                .getOrders();

        if (orders == null || orders.size() == 0)
            return false;

        for (int i = 0; i < orders.size(); i++) {
            if (orders.getAt(i).getPrice() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * "0", the default, means never shown. Otherwise the stored epoch milliseconds count as recent
     * when at most 30L*24*60*60*1000 = 2,592,000,000 ms (30 days) have passed.
     */
    private static boolean wasRatingShownRecently() {
        final String lastDate = PrefCache.getInstance().getPref(
                "key_show_rating_dialog_time", PrefConstants.cacheName, "0");
        boolean ret = false;

        if (!lastDate.equals("0")) {
            final long last = Long.valueOf(lastDate);

            final long diff = System.currentTimeMillis() - last;

            if (diff <= 30L * 24 * 60 * 60 * 1000) {
                ret = true;
            }
        }

        return ret;
    }

    private static boolean canShowRating() {
        return true;
    }

    /**
     * The three action labels and the inflated header view go into a Dialog_List_Action attached
     * to the current activity.
     */
    private static void showRatingDialog() {

        // show rating dialog
        final int strings[] = {
                R.string.rate_action_1,
                R.string.rate_action_2,
                R.string.rate_action_3
        };

        final View header = LayoutInflater.from(
                ForexApplication.getInstance().getCurrentActivity())
                .inflate(R.layout.layout_rate_header_view, null);
        final Dialog_List_Action dialog = new Dialog_List_Action(ForexApplication.getInstance()
                .getCurrentActivity(),
                header, strings);
        dialog.setOnActionClick(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                    final int position, final long id) {
                // Position 0 opens the store page and position 2 opens the service chat; position
                // 1 and any other position only dismiss the dialog.
                switch (position) {

                    case 0:
                        openMarketPage();
                        break;
                    case 2:
                        openChat(new IMUser(getServiceUserId()));
                        break;
                }

                dialog.dismiss();
            }
        });

        // The timestamp is saved as soon as the dialog is built, before any choice is made, so the
        // 30-day window starts even if the user ignores it.
        PrefCache.getInstance().putPref("key_show_rating_dialog_time",
                String.valueOf(System.currentTimeMillis()),
                PrefConstants.cacheName);
    }
}
