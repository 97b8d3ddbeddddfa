/*
 * Finds the name of the process running this code by matching its pid in the ActivityManager's
 * list of running app processes, and uses that name to tell whether this is the app's main
 * process.
 */
package com.gallerex.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public class ProcessUtils {
    public static final String getCurrentProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
        String currentProcessName = null; 
        // Polls until a non-empty name is found, sleeping 100 ms between attempts; the method does
        // not return before then, and an interrupt is only printed.
        while(true)
        {
            List <ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses(); 
            if (runningProcesses != null)
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) { 
                if (processInfo.pid == android.os.Process.myPid()) { 
                    currentProcessName = processInfo.processName; 
                    break; 
                } 
            } 
            if(!TextUtils.isEmpty(currentProcessName))
                break;
            
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return currentProcessName;
    }
    
    /**
     * True only when the process name equals the package name, which Android uses as the default
     * name of an app's main process.
     */
    public static boolean isMainProcess(Context context){
        return (context.getPackageName().equals(getCurrentProcessName(context))) ? true : false;
    }
}
