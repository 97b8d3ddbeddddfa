/*
 * Packs a folder's top-level files into a flat zip and unpacks a zip into a folder, each returning
 * false when an IOException stops it. Both stream through an 8 KB buffer. copy closes only the
 * input it reads, so the zip stream stays open for the next entry, and close shuts the outer
 * stream quietly in the finally blocks.
 */
package com.gallerex.thridparty.im.emotion.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip helpers for the emotion packages and the log upload.
 */
public class FileUtils {

    /**
     * Packs the files directly inside srcDir into destDir/name.zip (an older one is replaced).
     * Returns false when nothing could be written.
     */
    public static boolean zip(String srcDir, String destDir, String name) {
        File src = new File(srcDir);
        File dest = new File(destDir, name + ".zip");
        // A plain file is zipped on its own; listFiles gives null when the directory cannot be
        // read, which ends the call with false.
        File[] files = src.isDirectory() ? src.listFiles() : new File[]{src};
        if (files == null) return false;
        ZipOutputStream out = null;
        try {
            dest.getParentFile().mkdirs();
            out = new ZipOutputStream(new FileOutputStream(dest));
            for (File f : files) {
                // Subdirectories are not descended into, and the archive being written is left
                // out, which matters when destDir is srcDir itself.
                if (!f.isFile() || f.equals(dest)) continue;
                out.putNextEntry(new ZipEntry(f.getName()));
                copy(new FileInputStream(f), out);
                out.closeEntry();
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Unpacks zipPath into destDir; existing files are replaced only when overwrite is true.
     * Entries that would land outside destDir are skipped.
     */
    public static boolean unzip(String zipPath, String destDir, boolean overwrite) {
        File root = new File(destDir);
        ZipInputStream in = null;
        try {
            // The trailing separator keeps a sibling folder such as emo2 from passing the prefix
            // test for emo, and an entry like ../x canonicalizes outside the root and is skipped.
            String rootPath = root.getCanonicalPath() + File.separator;
            root.mkdirs();
            in = new ZipInputStream(new FileInputStream(zipPath));
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(root, entry.getName());
                if (!target.getCanonicalPath().startsWith(rootPath)) continue;
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Without overwrite an existing file keeps its content, and getNextEntry then
                // moves past the unread entry data.
                if (target.exists() && !overwrite) continue;
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    // The read returns -1 when the current entry's data is used up, not at the end
                    // of the whole archive.
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignore) {
            }
        }
    }
}
