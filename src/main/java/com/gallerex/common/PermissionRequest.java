/*
 * Runs an Android runtime-permission request for a Fragment and reports the outcome by
 * reflectively calling the target's method annotated with PermissionGranted, PermissionRationale
 * or PermissionDenied whose requestCode matches. Callers chain from, setRequestCode and
 * setPermissions, then call execute. When no runtime check is needed or nothing is still denied,
 * the granted handler runs at once; otherwise the platform request is issued. The host must
 * forward its onRequestPermissionsResult here, where the results are sorted and a handler is
 * picked.
 */
package com.gallerex.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.gallerex.common.permission.PermissionDenied;
import com.gallerex.common.permission.PermissionGranted;
import com.gallerex.common.permission.PermissionRationale;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionRequest extends BaseRequest {

    /**
     * The object that issues the request and owns the handlers; from only ever stores a Fragment
     * here.
     */
    private Object target;

    private int requestCode;
    private String[] permissions;

    private PermissionRequest(Object target) {
        this.target = target;
    }

    public static PermissionRequest from(Fragment fragment) {
        return new PermissionRequest(fragment);
    }


    private static <A extends Annotation> Method findAnnotatedMethod(Class<?> cls, Class<A> annotationClass, int requestCode) {
        // getDeclaredMethods covers only the target's own class, so handlers inherited from a
        // superclass are not found. The first match wins, and because that array has no fixed
        // order, two handlers with the same annotation and code make the pick arbitrary. Returns
        // null when no method matches.
        Method[] methods = cls.getDeclaredMethods();

        for (Method method : methods) {
            if (method.getAnnotation(annotationClass) != null) {
                if (matchesAnnotation(method, annotationClass, requestCode)) {
                    return method;
                }
            }
        }

        return null;
    }

    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        dispatchPermissionResult(fragment, requestCode, permissions, grantResults);
    }


    private static void invokeGranted(Object target, int requestCode) {
        invokeNoArgs(target, findAnnotatedMethod(target.getClass(), PermissionGranted.class, requestCode));
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void requestPermissionsIfNeeded(Object target, int requestCode, String[] permissions) {
        if (!needsRuntimePermission()) {
            invokeGranted(target, requestCode);
        } else {
            // Only permissions that are still denied are requested. If none remain, the granted
            // handler runs without a platform dialog.
            List<String> requestPermissionList = getDeniedPermissions(getContext(target), permissions);
            if (requestPermissionList != null && requestPermissionList.size() > 0) {
                if (target instanceof Activity) {
                    Activity activity = (Activity) target;
                    activity.requestPermissions(requestPermissionList.toArray(new String[requestPermissionList.size()]), requestCode);
                } else if (target instanceof Fragment) {
                    Fragment fragment = (Fragment) target;
                    fragment.requestPermissions(requestPermissionList.toArray(new String[requestPermissionList.size()]), requestCode);
                } else {
                    throw new IllegalArgumentException(target.getClass().getName() + " is not supported");
                }
            } else {
                invokeGranted(target, requestCode);
            }
        }
    }


    private static void dispatchPermissionResult(Object target, int requestCode, String[] permissions, int[] grantResults) {
        List<String> deniedPermissionList = new ArrayList<>();
        // grantResults[i] belongs to permissions[i]. For example, permissions {CAMERA,
        // RECORD_AUDIO} with results {GRANTED, DENIED} leave only RECORD_AUDIO denied, which leads
        // to the rationale or the denied handler.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissionList.add(permissions[i]);
            }
        }

        if (deniedPermissionList.size() > 0) {
            if (shouldShowRationale(getContext(target), deniedPermissionList)) {
                invokeRationale(target, requestCode);
            } else {
                invokeDenied(target, requestCode);
            }
        } else {
            invokeGranted(target, requestCode);
        }
    }

    private static void invokeNoArgs(Object o, Method method) {
        invokeWithArgs(o, method, new Object[0]);
    }

    private static void invokeWithArgs(Object o, Method method, Object... args) {
        // A null method means no handler exists, and nothing happens. setAccessible lets private
        // handlers run. Handlers must declare no parameters, since they are invoked with none. An
        // exception thrown inside a handler arrives wrapped in InvocationTargetException and is
        // only printed.
        try {
            if (method != null) {
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                method.invoke(o, args);
            }
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private static boolean matchesAnnotation(Method method, Class<? extends Annotation> annotation, int requestCode) {
        // Compares the requestCode of whichever of the three annotations is asked for; any other
        // annotation type never matches.
        boolean matches = true;
        if (annotation.equals(PermissionDenied.class)) {
            matches = requestCode == method.getAnnotation(PermissionDenied.class).requestCode();
        } else if (annotation.equals(PermissionGranted.class)) {
            matches = requestCode == method.getAnnotation(PermissionGranted.class).requestCode();
        } else if (annotation.equals(PermissionRationale.class)) {
            matches = requestCode == method.getAnnotation(PermissionRationale.class).requestCode();
        } else {
            matches = false;
        }
        return matches;
    }

    private static void invokeDenied(Object target, int requestCode) {
        invokeNoArgs(target, findAnnotatedMethod(target.getClass(), PermissionDenied.class, requestCode));
    }

    private static void invokeRationale(Object target, int requestCode) {
        invokeNoArgs(target, findAnnotatedMethod(target.getClass(), PermissionRationale.class, requestCode));
    }

    public PermissionRequest setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionRequest setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void execute() {
        // Uses the request code and permissions set so far; requestCode is 0 if setRequestCode was
        // never called.
        requestPermissionsIfNeeded(target, requestCode, permissions);
    }
}
