/*
 * Downloads an APK over HTTP on the IntentService worker thread, with resume support, showing
 * progress in a notification unless the download is automatic. A new target file is preallocated
 * to the expected size. An existing file resumes from the byte count stored under "down_load_size"
 * in PrefCache. Data is streamed through a Range request into a RandomAccessFile at that offset,
 * and the count is saved after each chunk. On success the file gets a .apk suffix and the stored
 * count is cleared. Success or failure, a "finish_down_load" broadcast carries the outcome and the
 * request's extras.
 */
package com.gallerex.update;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.v4.app.NotificationCompat;

import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends IntentService {

	private NotificationManager notificationManager; 
    private NotificationCompat.Builder notificationBuilder;
	private String apkUrl;
    private long apkSize;
    private String apkFilePath;
    /**
     * Running byte total that includes the resumed offset; it drives the progress percent and the
     * persisted count.
     */
    private long downloadedBytes;
    private String apkName;
    /**
     * Offset used for both the Range header and the file seek; it is set only when a partial file
     * already exists.
     */
    private int downloadOffset;
    private boolean autoDownload;
    
	public DownloadService() {
		super("DownloadService");
	}
	
	/**
	 * Sets the length only when createFile has just made a new file, so an existing partial file
	 * keeps its data; errors are printed and ignored.
	 */
	private void preallocateFile() {
		try {
			if(createFile(apkFilePath)) {
				File file= new File(apkFilePath);
				RandomAccessFile fileOutputStream = new RandomAccessFile(file, "rwd");
				try {
					fileOutputStream.setLength(apkSize);
				} finally {
					fileOutputStream.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes a percent from 0 to 100 and always updates notification id 0, removing it at 100;
	 * automatic downloads show no notification.
	 */
	private void updateProgress(int process) {
		if(!autoDownload){
			notificationBuilder.setContentText(
					"").setProgress(100, process, false);
	        notificationManager.notify(0, notificationBuilder.build());
	        if(process == 100)notificationManager.cancel(0);
		}
	}
    
	/**
	 * On success the file is renamed to path + ".apk" and the stored count is removed. On failure
	 * the partial file and count stay, so a later request can resume.
	 */
	private void sendFinishBroadcast(boolean isActive) {
		if(isActive) {
			File srcFile = new File(apkFilePath);
			File desFile = new File(apkFilePath+".apk");
			srcFile.renameTo(desFile);
			PrefCache.getInstance().removePref("down_load_size", PrefConstants.cacheName);
		}
		Intent intent = new Intent("finish_down_load");
		// The reported path has the .apk suffix only on success, matching the rename above.
		intent.putExtra("apk_file_path", "" + apkFilePath + (isActive ? ".apk" : ""));
		intent.putExtra("apk_file_is_auto_down", autoDownload);
		intent.putExtra("apk_file_is_load_success", isActive);
		intent.putExtra("apk_file_url",apkUrl);
		intent.putExtra("apk_file_size",apkSize);
		intent.putExtra("apk_file_name",apkName);
		sendBroadcast(intent);
	}
	

    /**
     * Returns true only when a new file was created. An existing file, a path ending in a
     * separator, a failed mkdirs or a failed createNewFile all return false.
     */
    public static boolean createFile(String destFileName) {
        File file = new File(destFileName);
        if(file.exists()) {
            return false;
        }
        if (destFileName.endsWith(File.separator)) {
            return false;
        }
        //判断目标文件所在的目录是否存在
        if(!file.getParentFile().exists()) {
        	//如果目标文件所在的目录不存在，则创建父目录
            if(!file.getParentFile().mkdirs()) {
                return false;
            }
        }
        try {
            if (file.createNewFile()) {
                return true;
            } else {
                System.out.println("创建单个文件" + destFileName + "失败！");
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

	private boolean apkFileExists() {
		File file = new File(apkFilePath);
		return file.exists();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		notificationManager =
		         (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		notificationBuilder = new NotificationCompat.Builder(this);

		ApplicationInfo applicationInfo = getApplicationInfo();
		String title = getString(applicationInfo.labelRes);
		int icon = applicationInfo.icon;

		notificationBuilder.setContentTitle(title).setSmallIcon(icon);
		
		apkUrl = intent.getStringExtra("apk_file_url");
		apkFilePath = intent.getStringExtra("apk_file_path");
		apkSize = intent.getLongExtra("apk_file_size",0);
		apkName = intent.getStringExtra("apk_file_name");
		autoDownload = intent.getBooleanExtra("apk_file_is_auto_down",false);
		
		// Resume from the stored size when a partial file is already present
		if (!apkFileExists()) {
			preallocateFile();
		} else {
			// The stored value is a string parsed as an int, and it defaults to "0" when absent.
			downloadOffset = Integer.valueOf(PrefCache.getInstance().getPref(
					"down_load_size", PrefConstants.cacheName, "0"));
			downloadedBytes = downloadOffset;
		}
		
		HttpURLConnection urlConnection = null;
		RandomAccessFile fileOutputStream = null;
        InputStream inputStream = null;
        
        try {
        	URL url = new URL(apkUrl);
        	urlConnection = (HttpURLConnection) url.openConnection();
        	// A request for bytes=N- asks for everything from byte N, so an offset of 0 requests
        	// the whole file.
        	urlConnection.setRequestProperty("Range", "bytes=" + downloadOffset + "-");  
        	urlConnection.setRequestMethod("GET");
        	urlConnection.setDoOutput(false);
        	urlConnection.setConnectTimeout(10000);
        	urlConnection.setReadTimeout(10000);
        	urlConnection.setRequestProperty("Connection", "Keep-Alive");
        	urlConnection.setRequestProperty("Charset", "UTF-8");
        	// Identity encoding keeps the received bytes equal to the file bytes, so
        	// downloadedBytes matches the file offset.
        	urlConnection.setRequestProperty("Accept-Encoding", "identity");
        	
        	fileOutputStream = new RandomAccessFile(new File(apkFilePath), "rwd");
        	// Seeking first makes resumed bytes land right after the data already on disk.
        	fileOutputStream.seek(downloadOffset);  
        	urlConnection.connect();
        	// Only 206 Partial Content is accepted. A plain 200 reply, even for offset 0, goes to
        	// the failure broadcast.
        	if(urlConnection.getResponseCode() == 206) {
        		inputStream = urlConnection.getInputStream();
        		byte buffer[] = new byte[1024 * 10];
        		int offset;
				// Example: 500,000 of 2,000,000 bytes gives 25. An apkSize of 0 throws
				// ArithmeticException, which the catch below turns into a failure.
				int progress = (int) (downloadedBytes * 100 / apkSize);
        		while ((offset = inputStream.read(buffer)) != -1) {
        			fileOutputStream.write(buffer, 0, offset);
        			downloadedBytes += offset;
        			int newProgress = (int) (downloadedBytes * 100 / apkSize);
        			// The notification is refreshed only when the whole percent changes, not on
        			// every 10 KB chunk.
        			if(newProgress != progress) {
        				progress = newProgress;
        				updateProgress(progress);
        			}
        			// Saving after every chunk lets an interrupted download resume from the last
        			// written byte.
        			PrefCache.getInstance().putPref("down_load_size", "" + downloadedBytes, PrefConstants.cacheName);
        		}
        		sendFinishBroadcast(true);
        	} else {
        		sendFinishBroadcast(false);
        	}
        } catch (Exception ex) {
        	// The count is saved before reporting failure, so the partial file can be resumed.
        	PrefCache.getInstance().putPref("down_load_size", "" + downloadedBytes, PrefConstants.cacheName);
        	sendFinishBroadcast(false);
        } finally {
        	// All three resources are closed whatever the outcome, and a close failure is only
        	// printed.
        	try {
        		if (inputStream != null) inputStream.close();
        		if (fileOutputStream != null) fileOutputStream.close();
        		if (urlConnection != null) urlConnection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}
}
