/*
 * Writes a byte array to a file named fileName inside savePath, creating any missing directories
 * first, and reports success as a boolean instead of throwing.
 */
package com.gallerex.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * Returns false if any step throws, for example opening or writing the file; the stack trace
     * is printed and the error is not rethrown.
     */
    public static boolean saveBytesToFile(byte[] bytes, String savePath, String fileName){
        boolean result = true;
        FileOutputStream plotFileOutputStream = null;
        BufferedOutputStream plotBufferedOutputStream = null;
        try {
            File dir = new File(savePath);
            if(!dir.exists()){
                dir.mkdirs();
            }
            File plotFile = new File(savePath + File.separator+fileName);
            // An existing file at this path is overwritten, because FileOutputStream opens it
            // without append.
            plotFileOutputStream = new FileOutputStream(plotFile);
            plotBufferedOutputStream = new BufferedOutputStream(plotFileOutputStream);
            plotBufferedOutputStream.write(bytes);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }finally{
            // Closing happens in finally, so streams opened before a failure are still released; a
            // close failure is only printed and leaves result as it was.
            if(plotBufferedOutputStream != null){
                try {
                    plotBufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(plotFileOutputStream != null){
                try {
                    plotFileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
