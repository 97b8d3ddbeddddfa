/*
 * Loads, saves, copies and lists files by name, and gives byte, string and line views of their
 * content. Reads go through _loadFile, which wraps the stream in a zip, jar or gzip reader chosen
 * from the extension; string, line and segment readers build on loadString. Writes go through
 * saveFile(filename, isGzip, byBuf), which first renames the old file. The public overload with
 * bBackup also skips unchanged content and can keep numbered backups. Most line splitting and
 * joining uses SPLIT, which is fixed when the class loads.
 */
package share.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.jar.JarInputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipInputStream;

public class FileUtil {
	/**
	 * Stream wrapper that loadBytes picks from the file extension.
	 */
	static enum FileType {Zip, Jar, Gzip, General}
	
	/**
	 * Read only when the class initialises SPLIT and SPLIT_CONT, so changing it later leaves both
	 * unchanged; with true, lines split on "\n".
	 */
	static boolean bIsLinux = true;
	static String SPLIT = (bIsLinux)?"\n":"\r\n"; 
	/**
	 * Regex for a run of separators, so "a\n\nb" splits into just "a" and "b".
	 */
	static String SPLIT_CONT = (bIsLinux)?"(\n)+":"(\r\n)+";
	/**
	 * Renames the file to the first free "name-N.ext" before saving.
	 * @param filename
	 */
	private static void _backupFile(final String filename)
	{
		// A name with no dot is left in place, so for such a name the bBackup overload of saveFile
		// keeps only the ".bak" copy.
		int nExt = filename.lastIndexOf(".");
		if(nExt < 0) return;
		
		String sPrefix = filename.substring(0,nExt);
		String sExt = filename.substring(nExt);
		
		// Example: for "log.txt" with "log-1.txt" present, the file becomes "log-2.txt".
		int nCount = 1;
		while(true)
		{
			String sBackupFilename = sPrefix + "-" + nCount + sExt;
			File pFile = new File(sBackupFilename);
			if(!pFile.exists())
			{
				// final backup filename found
				File pSrc = new File(filename);
				pSrc.renameTo(pFile);
				return;
			}
			nCount++;
		}
	}
	/**
	 * Splits the text from _getSegment on SPLIT, keeping empty lines and dropping "//" lines when
	 * bSkipComment; null when the file or either mark is missing.
	 */
	static String[] _getLinesFromSegment(String srcFilename, String encoding, String startMark, String endMark, boolean bSkipComment)
	{
		String sTotalFile = _getSegment(srcFilename, encoding, startMark, endMark);
		if(sTotalFile == null) return null;
		ArrayList<String> vPerLine = new ArrayList<String>();
		boolean bEnd = false;
		int nStart = 0;
		while(!bEnd)
		{
			int nEnd = sTotalFile.indexOf(SPLIT, nStart);
			String sLine;
			if(nEnd < 0)
			{
				sLine = sTotalFile.substring(nStart);
				// The piece after the final separator is still a line, even if empty.
				bEnd = true;
			}
			else
			{
				sLine = sTotalFile.substring(nStart, nEnd);
				nStart = nEnd + SPLIT.length();
			}
			
			if(bSkipComment)
			{
				// The continue is harmless on the last piece because bEnd is already set.
				if(isCommentLine(sLine)) 
					continue;
			}
			
			vPerLine.add(sLine);
		}		
		return vPerLine.toArray(new String[vPerLine.size()]);
	}
	/**
	 * Returns the text between the first startMark and the next endMark after it, or null when the
	 * file or a mark is missing; a blank first line and a blank tail after the last separator are
	 * cut off.
	 */
	static String _getSegment(String srcFilename, String encoding, String startMark, String endMark)
	{
		String sTotalFile = loadString(srcFilename, encoding);		
		//----------------------------------------		
		// Start
		//----------------------------------------
		if(sTotalFile == null)
			return null;
		int nStarMarkAppear = sTotalFile.indexOf(startMark);
		if(nStarMarkAppear < 0)
			return null;
		
		//----------------------------------------		
		// End
		//----------------------------------------
		int nEndMarkAppear = sTotalFile.indexOf(endMark, nStarMarkAppear + startMark.length());
		if(nEndMarkAppear < 0)
			return null;
		
		//----------------------------------------
		// Remove start and end blank
		//----------------------------------------
		String sTrimStr = sTotalFile.substring(nStarMarkAppear + startMark.length(), nEndMarkAppear);
		
		// Example: "MARK\nfoo\nbar\nMARK" leaves "\nfoo\nbar\n" here; the blank first line moves
		// the start to 1, the blank tail after index 8 ends it there, giving "foo\nbar".
		int nWritingStartPos = 0;
		int nLineEndPos = sTrimStr.indexOf(SPLIT);
		String sTheLine = (nLineEndPos < 0)? null : sTrimStr.substring(0, nLineEndPos).trim();
		// With no separator sTheLine is null, so nothing is skipped.
		if("".equals(sTheLine))
			nWritingStartPos = nLineEndPos + SPLIT.length();
		
		int nWritingEndPos = sTrimStr.lastIndexOf(SPLIT);
		sTheLine = (nWritingEndPos < 0)? null : sTrimStr.substring(nWritingEndPos).trim();
		// A non-blank tail after the last separator is kept, as is everything when no separator
		// exists.
		if(!"".equals(sTheLine))
		{
			nWritingEndPos = sTrimStr.length(); 
		}		
		sTrimStr = sTrimStr.substring(nWritingStartPos, nWritingEndPos);
		return sTrimStr;
	}
	/**
	 * Reads the whole file into memory through the reader for eFileType; null if the file is
	 * absent or an IOException occurs, which is only printed.
	 */
	private static byte[] _loadFile(String filename, FileType eFileType)
	{
		byte[] byBuf = null;
		try
		{
			File pFile = new File(filename);
			if (pFile.exists())
			{
				FileInputStream iStream = new FileInputStream(filename);				
				InputStream pFileStream = iStream;
				ByteArrayOutputStream pOStream = new ByteArrayOutputStream();
				try
				{
				switch(eFileType)
				{
				case Zip:
					pFileStream = new ZipInputStream(iStream);
					break;
				case Jar:
					pFileStream = new JarInputStream(iStream);
					break;
				case Gzip:
					pFileStream = new GZIPInputStream(iStream);
					break;
				default:
					break;
				}		
				//----- Read all buffer -------
				// 4 * 64 * 1024 = 262144 bytes per read.
				byte[] byOneBlockBytes = new byte[4 * 64 * 1024];
				int nLen2;
				while ((nLen2 = pFileStream.read(byOneBlockBytes, 0, byOneBlockBytes.length)) != -1)
				{
					pOStream.write(byOneBlockBytes, 0, nLen2);
				}
				// Closing the wrapper releases its inner stream; the finally close covers failures
				// before this point.
				pFileStream.close();
				}
				finally
				{
					iStream.close();
				}
				
				// Reached only when reading finished, so a failed read leaves byBuf null.
				byBuf = pOStream.toByteArray();
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return byBuf;
	}

	/**
	 * Appends using FileWriter's default charset; errors are printed, not thrown.
	 */
	public static void appendFile(String filename, String strData) {
		try {
			FileWriter writer = new FileWriter(filename, true);
			PrintWriter output = new PrintWriter(writer);
			output.print(strData);
			output.flush();
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void copyFile(String srcFilename, String filenameTo) throws IOException
	{
		File pSrcFile =  new File(srcFilename);
		File pToFile = new File(filenameTo);
		// The copy is skipped when the target exists with the same modification time and length as
		// the source.
		if ((!pToFile.exists()) || (pSrcFile.lastModified() != pToFile.lastModified() || pSrcFile.length() != pToFile.length()))
		{			
			FileInputStream pInFileStream = new FileInputStream(srcFilename);
			FileOutputStream pOutFileStream = null;
			try
			{
				pOutFileStream = new FileOutputStream(filenameTo);
				// copyStream already closes both streams; the finally closes then have no effect.
				copyStream(pInFileStream, pOutFileStream);
			}
			finally
			{
				pInFileStream.close();
				if(pOutFileStream != null)
					pOutFileStream.close();
			}
		}
	}
	/**
	 * Copies in 4096-byte chunks until end of stream, then closes both streams, so callers cannot
	 * keep writing to pOutFileStream.
	 */
	public static void copyStream(InputStream pInFileStream, OutputStream pOutFileStream) throws IOException
	{
		final int BUFSIZE = 4096;
		byte[] buffer = new byte[BUFSIZE];
		int nReadLen;
		while((nReadLen = pInFileStream.read(buffer, 0, buffer.length)) != -1)
		{
			pOutFileStream.write(buffer, 0, nReadLen);
		}
		pInFileStream.close();
		pOutFileStream.close();
	}
	public static void createDir(String sPath)
	{		
		// Only "/" counts: "a/b/c.txt" creates "a/b", while a name without "/" creates nothing.
		int nSplitCur = sPath.lastIndexOf("/");
		if(nSplitCur < 0) 
			return;
		
		sPath = sPath.substring(0, nSplitCur);
		File pPath = new File(sPath);
		if(!pPath.exists())
			pPath.mkdirs();
	}
	static File createTempFile(String filename) throws IOException
	{		
		// Whichever of "/" or "\" comes last marks the directory.
		int nSplitCur = filename.lastIndexOf("/");
		int nSplitCur2 = filename.lastIndexOf("\\");
		if(nSplitCur > nSplitCur2)
			nSplitCur2 = nSplitCur;
		
		
		// The temp file goes in the target's directory, or the working directory when there is
		// none; a null suffix gives ".tmp".
		File pFile = File.createTempFile("##SAVE_TMP", null, (nSplitCur2 < 0)?new File("."):new File(filename.substring(0, nSplitCur2)));
		return pFile;
	}
	public static void deleteFile(String filename) {
		File pFile = new File(filename);
		pFile.delete();
	}

	/**
	 * Lists every regular file below dirName recursively; null when dirName is absent.
	 * Subdirectories are always gathered with full paths, and when withDirName is false the
	 * "dirName/" prefix is cut afterwards, so "d/x/y.txt" under "d" becomes "x/y.txt".
	 */
	public static String[] getAllSubFiles(String dirName, boolean withDirName) {
		File pDir = new File(dirName);
		if (!pDir.exists())
			return null;

		ArrayList<String> vFiles = new ArrayList<String>();
		String[] files = pDir.list();
		for (String name : files) {
			String fullFileName = dirName + "/" + name;
			File pSubfile = new File(fullFileName);
			if (pSubfile.isDirectory()) {
				String[] filesInSub = getAllSubFiles(fullFileName, true);
				for (String name2 : filesInSub)
					vFiles.add(name2);
			} else {
				vFiles.add(fullFileName);
			}
		}
		String[] sRet = vFiles.toArray(new String[0]);
		if(!withDirName){
			int nPrefixLen = (dirName + "/").length();
			for(int i=0;i<sRet.length;i++){
				sRet[i] = sRet[i].substring(nPrefixLen);
			}
		}
		return sRet;
	}
	
	public static String getDir(String sFile){
		String sDir = null;
		try {
			File pFile = new File(sFile);
			// Anything that is not a directory, existing or not, maps to its parent's canonical
			// path; null if canonicalisation throws.
			sDir = pFile.isDirectory()?pFile.getCanonicalPath():pFile.getAbsoluteFile().getParentFile().getCanonicalPath();
		} catch (IOException e) {
			// ignored, returns null
		}
		return sDir;
	}
	
	public static String getFileExt(String filename)
	{
		// Example: "a.tar.gz" gives "gz"; no dot gives "".
		int nDot = filename.lastIndexOf(".");
		return (nDot < 0)? "" : filename.substring(nDot+1);
	}

	public static String getFileSegment(String srcFilename, String encoding, String mark)
	{
		return getFileSegment(srcFilename, encoding, mark, true);
	}
	/**
	 * Segment lines between two occurrences of mark, joined again with SPLIT; null when the
	 * segment is not found.
	 */
	public static String getFileSegment(String srcFilename, String encoding, String mark, boolean bSkipComment)
	{
		String[] ret = getLinesFromSegment(srcFilename, encoding, mark, bSkipComment);
		if(ret == null)
			return null;
		return lines2String(ret);
	}
	public static String[] getLinesFromSegment(String srcFilename, String encoding, String mark)
	{
		return getLinesFromSegment(srcFilename, encoding, mark, true);
	}
	public static String[] getLinesFromSegment(String srcFilename, String encoding, String mark, boolean bSkipComment) {
		// the same mark opens and closes the segment
		return _getLinesFromSegment(srcFilename, encoding, mark, mark, bSkipComment);
	}
	/**
	 * Leading whitespace is ignored, so "  // x" counts.
	 */
	static boolean isCommentLine(String line){
		return line.trim().startsWith("//");
	}
	public static boolean isFileExists(String sFullName) {
		File pFile = new File(sFullName);
		return pFile.exists();
	}
	
	/**
	 * SPLIT goes only between elements; an empty array gives "".
	 */
	public static String lines2String(String[] lines) {
		StringBuffer sBuf = new StringBuffer();
		boolean bStart = true;
		for(String str:lines){
			if(!bStart){
				sBuf.append(FileUtil.SPLIT);
			}
			else{
				bStart = false;
			}
			
			sBuf.append(str);
		}
		
		return sBuf.toString();
	}

	public static byte[] loadBytes(String filename)
	{
		byte[] buf;
		String sExt = getFileExt(filename);
		
		// Matched ignoring case, so "A.GZ" is also decompressed; other extensions are read raw.
		if(sExt.equalsIgnoreCase("gz"))
			buf = _loadFile(filename, FileType.Gzip);
		else if(sExt.equalsIgnoreCase("jar"))
			buf = _loadFile(filename, FileType.Jar);
		else if(sExt.equalsIgnoreCase("zip"))
			buf = _loadFile(filename, FileType.Zip);
		else
			buf = _loadFile(filename, FileType.General);
		return buf;
	}
	
	public static byte[] loadFile(String filename) 
	{
		return loadBytes(filename);
	}
	
	static byte[] loadGzipFile(String filename) {
		byte[] byDecompBuf = _loadFile(filename, FileType.Gzip);
		
		return byDecompBuf;
	}

	/**
	 * Decodes loadFile's bytes, so ".gz" files come back decompressed. An unsupported encoding is
	 * printed and the platform default charset used instead; null when the file cannot be read.
	 */
	public static String loadString(final String filename, String encoding)
	{
		byte[] byBuf = loadFile(filename);
		if(byBuf == null) 
			return null;
		
		String sRetStr = null;
		try
		{
			sRetStr = new String(byBuf, encoding);
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			sRetStr = new String(byBuf);
		}
		return sRetStr;
	}
	/**
	 * Resolves to the boolean overload with trimming on, not the line-limit one.
	 */
	public static String[] loadStrings(String filename, String encoding)
	{
		return loadStrings(filename, encoding, true);
	}
	/**
	 * Reads in 262144-character blocks and keeps at most nMaxTokenCount lines. A line cut by a block
	 * boundary is carried in seperateLine and joined to the start of the next block.
	 */
	public static String[] loadStrings(String filename, String encoding, int nMaxTokenCount)
	{
		// Null when the file is missing, unlike the boolean overload's empty array.
		String[] sRetBuf = null;
        try
		{
			boolean bEOF = false;
			if(new File(filename).exists())
			{
				FileInputStream inFile = new FileInputStream(filename);
				try
				{
				InputStreamReader pReader = new InputStreamReader(inFile, encoding);
				ArrayList<String> vLine = new ArrayList<String>();
			
				String seperateLine = "";
				char[] byBuffer = new char[4 * 64 * 1024];
				int nCopiedLen;
				while( (nCopiedLen = pReader.read(byBuffer, 0, byBuffer.length)) != -1)
				{
					String sBuf = seperateLine + new String(byBuffer, 0, nCopiedLen);
					String[] lines = splitLines(sBuf);
					// A block without a separator just grows the carried partial line.
					if(lines.length == 1)
					{							
						seperateLine = lines[0];
						continue;
					}				
					else if(lines.length > 1)
					{
						vLine.add(lines[0]);
						// Example with nMaxTokenCount 2 and block "a\nb\nc": "a" and "b" are added
						// and reading stops, so "c" is dropped.
						if(vLine.size() >= nMaxTokenCount)
						{
							bEOF = true;
							break;
						}
						for(int i=1;i<lines.length-1;i++) 
						{
							vLine.add(lines[i]);
							if(vLine.size() >= nMaxTokenCount)
							{
								bEOF = true;
								break;
							}
						}
						if(lines.length > 0)
							seperateLine = lines[lines.length-1];
					}
					
					if(bEOF) 
						break;
				}
				
				// The carried tail is kept only when not blank and the limit was not reached;
				// blank lines in the middle stay.
				if(!bEOF)
				if(seperateLine.trim().length() > 0)
					vLine.add(seperateLine);
				
				sRetBuf = vLine.toArray(new String[vLine.size()]);
				}
				finally
				{
					inFile.close();
				}
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return sRetBuf;
	}
	
	/**
	 * Splits on runs of separators and drops empty or whitespace-only lines, trimming the rest
	 * when bTrim; an unreadable file gives an empty array.
	 */
	public static String[] loadStrings(String filename, String encoding, boolean bTrim)
	{
		String sFile = loadString(filename, encoding);
		String[] sRetBuf;

		if(sFile == null)
		{
			sRetBuf = new String[0];
		}
		else
		{
			ArrayList<String> vBuf = new ArrayList<String>();
			String[] sBuf = sFile.split(SPLIT_CONT);		// split each line
			for(String line:sBuf)
			{
				if(line.trim().length() == 0) 
					continue;
				
				if(bTrim)
					vBuf.add(line.trim());
				else 
					vBuf.add(line);
			}
			sRetBuf = vBuf.toArray(new String[vBuf.size()]);
		}
		return sRetBuf;
	}
	
	/**
	 * Like createDir, for "/" paths only, but calls mkdirs without checking first.
	 */
	static void mkdirsOfFile(String sFilename){
		int nSplitCur = sFilename.lastIndexOf("/");
		if(nSplitCur < 0) 
			return;
		
		sFilename = sFilename.substring(0, nSplitCur);
		File pPath = new File(sFilename);
		pPath.mkdirs();
	}
	/**
	 * Replaces the extension only when the text after the last dot equals oldExt ignoring case,
	 * e.g. ("a.TXT","txt","csv") gives "a.csv"; otherwise sFile is returned as is.
	 */
	public static String replaceExt(String sFile, String oldExt, String newExt){
		int nPos = sFile.lastIndexOf(".");
		if(nPos >= 0){
			String sExt = sFile.substring(nPos + 1);
			if(sExt.equalsIgnoreCase(oldExt)){
				sFile = sFile.substring(0, nPos + 1) + newExt;
			}
		}
		return sFile;
	}
	/**
	 * Renames an existing file to "filename.bak", replacing any older .bak, then writes. Errors
	 * are printed and thrown.
	 */
	static void saveFile(String filename, boolean isGzip, byte[] byBuf) throws IOException
	{
		try
		{
			File pFile = new File(filename);
			if (pFile.exists())
			{
				File pBakFile = new File(filename+".bak");
				if(pBakFile.exists())
					pBakFile.delete();
				pFile.renameTo(pBakFile);		// rename current file to .bak
			}
			
			FileOutputStream outFile = new FileOutputStream(new File(filename));
			OutputStream pOutStream;
			try
			{
			if(isGzip)
				pOutStream = new GZIPOutputStream(outFile);
			else
				pOutStream = outFile;
			// The do-while writes at least once, so an empty buffer still creates the file.
			int nFileIdx = 0;
			do{
				// At most 10 MiB (10485760 bytes) per write, the last block cut to what remains:
				// 25 MiB goes out as 10, 10 and 5 MiB.
				int nBlockSize = 10 * 1024 * 1024;
				if(nFileIdx + nBlockSize > byBuf.length)
					nBlockSize = byBuf.length - nFileIdx;
				pOutStream.write(byBuf, nFileIdx, nBlockSize);
				pOutStream.flush();
				nFileIdx += nBlockSize;
			}while(nFileIdx < byBuf.length);
			// Closing the gzip stream writes its trailer; the finally closes outFile if a write
			// failed first.
			pOutStream.close();
			}
			finally
			{
				outFile.close();
			}
		}
		catch (IOException e2)
		{
			e2.printStackTrace();
			throw e2;
		}
	}
	/**
	 * Compresses only when the name ends with ".gz" exactly, matched case-sensitively unlike
	 * loadBytes.
	 */
	public static void saveFile(String filename, byte[] byBuf) throws IOException
	{
		if(filename.endsWith(".gz"))
			saveFile(filename, true, byBuf);
		else
			saveFile(filename, false, byBuf);
	}
	/**
	 * Skips the write and any backup when current content equals byBuf; loadFile decompresses
	 * ".gz" files, so the comparison is against uncompressed bytes, like byBuf.
	 */
	public static void saveFile(String filename, byte[] byBuf, boolean bBackup) throws IOException
	{
		// compare old data
		byte[] byPrevBuf= loadFile(filename);
		if(byPrevBuf != null){
			if(Arrays.equals(byPrevBuf, byBuf))		// data is not update
				return;
		}
		
		// Once _backupFile has renamed the file away, saveFile finds nothing to move to ".bak".
		if(bBackup)
			_backupFile(filename);
		saveFile(filename, byBuf);
	}
	/**
	 * Writes to a temp file beside the target, then swaps it in by renames; errors are printed,
	 * not thrown.
	 */
	static void saveFile_old(String filename, boolean isGzip, byte[] byBuf)
	{
		try
		{
			//----------------------------------------
			//		Save to temp file
			//----------------------------------------
			File pTempZipFile = createTempFile(filename);
			File pTempSavingFile = createTempFile(filename);
			FileOutputStream outFile = new FileOutputStream(pTempSavingFile);
			File pSaveFile = new File(filename);
			OutputStream pOutStream;
			if(isGzip)
				pOutStream = new GZIPOutputStream(outFile);
			else
				pOutStream = outFile;
			int nFileIdx = 0;
			do{
				int nBlockSize = 10 * 1024 * 1024;
				if(nFileIdx + nBlockSize > byBuf.length)
					nBlockSize = byBuf.length - nFileIdx;
				pOutStream.write(byBuf, nFileIdx, nBlockSize);
				pOutStream.flush();
				nFileIdx += nBlockSize;
			}while(nFileIdx < byBuf.length);
			pOutStream.close();
			outFile.close();
			
			//----------------------------------------
			//		Swap temp file into place
			//----------------------------------------
			pTempZipFile.delete();
			pSaveFile.renameTo(pTempZipFile);			
			pTempSavingFile.renameTo(pSaveFile);
			pTempZipFile.delete();			// remove old file in temp location
		}
		catch (IOException e2)
		{
			e2.printStackTrace();
		}
	}
	static void saveGzipFile(String filename, byte[] byBuf) throws IOException
	{
		saveFile(filename, true, byBuf);
	}
	/**
	 * Goes through saveFile, so a ".gz" name is compressed and an existing file kept as ".bak".
	 */
	public static void saveString(String filename, String str, String encoding) throws IOException
	{
		byte[] bytes = str.getBytes(encoding);		
		saveFile(filename, bytes);		
	}
	public static void saveStrings(String filename, String[] lines, String encoding) throws IOException
	{
		// Lines are joined with "\r\n" from GenStringUtil.println, not SPLIT; the boolean
		// loadStrings removes the trailing "\r" only when bTrim is true.
		GenStringUtil gBuf = new GenStringUtil();
		boolean bStart = true;		
		for(String line:lines){
			if(!bStart)
				gBuf.println("");
			gBuf.print(line);
			bStart = false;
		}
		saveString(filename, gBuf.toString(), encoding);
	}
	/**
	 * Always returns at least one element, including an empty piece after a final separator:
	 * "a\nb\n" gives "a", "b" and "".
	 */
	static String[] splitLines(String sBuf)
	{
		// split lines
		ArrayList<String> vPerLine = new ArrayList<String>();
		
		while(true)
		{
			int nSplitPos = sBuf.indexOf(SPLIT);
			if(nSplitPos < 0)
			{
				vPerLine.add(sBuf);
				break;
			}
			else
			{
				String sStrtrim = sBuf.substring(0, nSplitPos);
				vPerLine.add(sStrtrim);
				int nLine2Pos = nSplitPos + SPLIT.length();
				sBuf = sBuf.substring(nLine2Pos);
			}
		}
		String[] lines = vPerLine.toArray(new String[vPerLine.size()]);
		return lines;
	}
}
