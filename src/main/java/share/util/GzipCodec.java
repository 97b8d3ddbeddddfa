/*
 * Compresses and decompresses whole byte arrays in memory using the gzip format. Both methods
 * report an IOException through FLog.assertException and leave their result null.
 */
package share.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import share.log.FLog;

public class GzipCodec {
	/** for incoming buffer decode **/
	public static byte[] gunzip(byte[] byData){
		byte[] byDecompiled = null;
		ByteArrayInputStream pByStream = new ByteArrayInputStream(byData);
		GZIPInputStream gis = null;
		try {
			gis = new GZIPInputStream(pByStream);
			byDecompiled  = ByteUtil.readStream(gis);
		} catch (IOException e) {
			FLog.assertException(e);
		} finally {
			if (gis != null) {
				try {
					gis.close();
				} catch (IOException e) {
					// nothing more to release
				}
			}
		}
		return byDecompiled;
	}
	
	/** for sending out buffer compiled **/
	public static byte[] gzip(byte[] byData){
		byte[] byCompiled = null;
		try {
			ByteArrayOutputStream pByteStream = new ByteArrayOutputStream();		
			GZIPOutputStream zos = new GZIPOutputStream(pByteStream){
				{
					// The anonymous subclass's initialiser reaches the protected deflater to
					// choose the fastest compression level.
					this.def.setLevel(Deflater.BEST_SPEED);
				}
			};
			zos.write(byData);
			zos.flush();
			// close writes the gzip trailer, so it must come before toByteArray or the output is
			// incomplete.
			zos.close();
			pByteStream.flush();
			byCompiled = pByteStream.toByteArray();
		} catch (IOException e) {
			FLog.assertException(e);
		}		
		//---------
		return byCompiled;
	}
}
