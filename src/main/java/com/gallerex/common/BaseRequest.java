/*
 * Helpers for Android runtime permission requests, all static: they resolve an Activity or support
 * Fragment to a Context, list which of the given permissions are not yet granted, and report
 * whether a rationale should be shown for any of them. A set shared by all callers records which
 * permissions are being asked for at the moment.
 */
package com.gallerex.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runtime permission helpers shared by the permission requests.
 */
public class BaseRequest {

    /** Permissions that are being asked for right now. */
    private static final Set<String> pendingPermissions = new HashSet<String>();

    /**
     * Runtime permissions apply only from API 23 (M) on; on older versions permissions are granted
     * at install time.
     */
    protected static boolean needsRuntimePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The context of an activity or of a fragment's activity.
     */
    protected static Context getContext(Object target) {
        if (target instanceof Activity) {
            return (Activity) target;
        } else if (target instanceof Fragment) {
            return ((Fragment) target).getActivity();
        }
        // Any other type, including null, is rejected; for null the message is just "null".
        throw new IllegalArgumentException(target == null ? "null" : target.getClass().getName() + " is not supported");
    }

    /**
     * Keeps the order of the input array; returns an empty list when every permission is granted
     * or the array is empty.
     */
    protected static List<String> getDeniedPermissions(Context context, String[] permissions) {
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    protected static boolean shouldShowRationale(Context context, List<String> permissions) {
        // The rationale check needs an Activity, so any other context answers false.
        if (!(context instanceof Activity)) {
            return false;
        }
        // True as soon as one permission wants a rationale.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records that the permissions are being asked for (true) or that the answer came (false).
     */
    public static void updatePermissionState(boolean requesting, FragmentActivity activity, String[] permissions) {
        // Locked on the set itself, since requests and answers may arrive from different threads.
        synchronized (pendingPermissions) {
            if (requesting) {
                pendingPermissions.addAll(Arrays.asList(permissions));
            } else {
                // The set keeps no count, so one answer clears a permission even if another
                // request for it is still open.
                pendingPermissions.removeAll(Arrays.asList(permissions));
            }
        }
    }
}
