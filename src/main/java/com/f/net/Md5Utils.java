package com.f.net;

import java.io.File;
import java.io.IOException;

import com.google.common.hash.Hashing;
import com.google.common.io.Files;

public class Md5Utils {
	/** Lower-case hex MD5 of the file at path; "" when it can't be read (callers test isEmpty / equals). */
	public static String md5OfFile(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return "";
		}
		try {
			return Files.hash(file, Hashing.md5()).toString();
		} catch (IOException e) {
			return "";
		}
	}
}
