/*
 * Keeps a local bundle tree under the app's files directory and turns its YAML files into
 * per-market, per-language message maps. The tree is filled either by copying the packaged
 * "bundle" assets (extractAssets) or by unpacking a Base64 zip (unzipBundle), alongside small
 * version and key text files. loadMarketMapping reads the product's mapping file to create the
 * market and language maps and then calls loadBundleMessages, which parses every YAML file and
 * copies its entries into those maps. One shared instance is created lazily by getInstance.
 */
package com.gallerex.core.manager.connect;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Base64;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.StreamUtils;
import com.gallerex.common.log.LogUtils;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BundleManager {

    /**
     * Created on the first getInstance call; the constructor is public too, so other instances can
     * exist.
     */
    private static BundleManager instance;

    /**
     * Absolute files-directory path ending in a separator, so relative names such as bundleDirName
     * can be appended directly.
     */
    private final String baseDir;
    private final String versionFileName;
    private final String keyFileName;
    private final String marketMappingFileName;
    private final String bundleDirName;

    /**
     * Stays null until getProductName reads it from the build config; after that the value is
     * cached.
     */
    private String productName;

    private String packageName;

    /**
     * Market name to language code to message key to text; loadMarketMapping creates the keys and
     * loadBundleMessages fills the innermost maps.
     */
    private Map<String, Map<String, Map<String, String>>> marketMappings;

    /**
     * Keyed by code strings, with texts read from app resources in the constructor.
     */
    private Map<String,String> messages;

    private FileFilter directoryFilter;

    /**
     * Matches only regular files ending exactly in .yml, .yaml or .ymal, case-sensitively, unlike
     * copyAssetDirectory, which lowercases names first.
     */
    private FileFilter bundleFileFilter;


    public BundleManager(){

        baseDir = BaseApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator;
        versionFileName = "version.file";
        keyFileName = "key.file";
        marketMappingFileName = "MarketMapping.file";
        bundleDirName = "bundle";
        productName = null;
        packageName = getClass().getPackage().getName();

        marketMappings = new HashMap<>();
        messages = new HashMap<>();

        directoryFilter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        };

        bundleFileFilter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String name = pathname.getName();
                return !pathname.isDirectory() && (name.endsWith(".yml") || name.endsWith(".yaml") || name.endsWith(".ymal"));
            }
        };

        Resources res = ForexApplication.getInstance2().getResources();
        messages.put("472", res.getString(R.string.symbol_not_in_tradable_list));
        messages.put("470", res.getString(R.string.symbol_exceeds_size));
    }

    public static BundleManager getInstance(){
        if(instance == null){
            instance = new BundleManager();
        }

        return instance;
    }

    /**
     * @Description: copy asset dir
     * @param am , asset manager
     * @param path , asset dir
     */
    private void copyAssetDirectory(AssetManager am, String path){
        try {
            // Names with a bundle extension are copied as files; every other name is treated as a
            // directory and listed recursively.
            for(String fileName : am.list(path)){
                String subPath = fileName.toLowerCase();
                // The relative asset path doubles as the destination under baseDir, so asset
                // "bundle/p/a.yml" lands at baseDir + "bundle/p/a.yml".
                String fullName = path + File.separator + fileName;

                if(subPath.endsWith(".file") || subPath.endsWith(".yml") || subPath.endsWith(".ymal") || subPath.endsWith(".yaml")) {
                    copyAssetFile(am, fullName, baseDir + fullName);
                } else {
                    copyAssetDirectory(am, fullName);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description: copy asset file
     * @param am , asset manager
     * @param sourceName
     * @param destName
     */
    private void copyAssetFile(AssetManager am, String sourceName, String destName){
        InputStream is = null;
        OutputStream os = null;

        try {
            File dest = new File(destName);

            // For an asset file the destination is not a directory, so the else branch creates the
            // missing parent directories before the stream opens.
            if(dest.isDirectory()){
                if(!dest.exists()){
                    dest.mkdirs();
                }
            }else{
                if(!dest.getParentFile().exists()){
                    dest.getParentFile().mkdirs();
                }
            }

            LogUtils.error(getInstance().bundleDirName, sourceName);

            is = am.open(sourceName);
            os = new FileOutputStream(dest);

            byte[] buffer = new byte[1024];
            int length = 0;

            // Copies in 1024-byte chunks until read returns -1 at end of asset.
            while((length = is.read(buffer)) != -1){
                os.write(buffer, 0, length);
            }

        } catch (IOException e) {

        } finally {
            // Any IOException is swallowed, so the caller gets no signal; whatever was already
            // written stays on disk.
            StreamUtils.close(is);
            StreamUtils.close(os);
        }
    }

    /**
     * @Description: write content to file
     * @param file
     * @param content
     */
    private void writeFile(File file, String content){
        OutputStream os = null;
        OutputStreamWriter osWriter = null;

        try {
            os = new FileOutputStream(file);
            // The writer uses the platform default charset, matching the FileReader used by
            // readFile.
            osWriter = new OutputStreamWriter(os);
            osWriter.write(content);
            osWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The flush above has already pushed the content to os, so closing os before the
            // writer does not lose data.
            StreamUtils.close(os);
            StreamUtils.close(osWriter);
        }
    }

    /**
     * @Description: parse bundle file
     * @param fileName , bundle file name
     * @param content , bundle content
     * @param contentKey
     * @return
     */
    private Map<String, String> parseBundleFile(String fileName, String content, String contentKey){
        Map<String, String> result;
        String yamlName;

        // Reduces the name to its base. For example, "dir/Quote.v2.yml" becomes "Quote", so the
        // class looked up is "QuoteYAML".
        int sepIndex = fileName.lastIndexOf('/');
        if(sepIndex != -1){
            fileName = fileName.substring(sepIndex + 1);
        }

        int dotIndex = fileName.indexOf('.');
        if(dotIndex != -1){
            fileName = fileName.substring(0, dotIndex);
        }

        // The class is looked up in this class's own package, so a bundle file "Quote.yml" needs a
        // ResponseParser named QuoteYAML there.
        yamlName = fileName + "YAML";
        LogUtils.debug("yamlName", yamlName);
        try {
            final ResponseParser parser =
                    (ResponseParser) CommonUtils.newInstanceByName(packageName, yamlName);
            result = parser.parser(content, contentKey);
        } catch (Exception e) {
            // Any failure (class missing, wrong type, or the parser throwing) falls back to the
            // generic FDTBaseYAML parser with the same content and key.
            result = new FDTBaseYAML().parser(content, contentKey);
        }

        return result;
    }

    /**
     * Every parsed entry is copied into every market and language map, so all markets receive the
     * same contents; if several files share a key, the one listed later wins, and listing order is
     * not defined.
     */
    private void loadBundleMessages(String contentKey){
                // Uses the productName field directly, so getProductName must already have run;
                // loadMarketMapping ensures this by calling it before this method.
                File bundleDir = getBundleDir(bundleDirName + File.separator + productName);
                String content;
                Map<String, String> contents;
                Map<String, Map<String, String>> mappingsV;
                Map<String, String> map;
                for(File file : bundleDir.listFiles(bundleFileFilter)){
                    content = readFile(file);
                    contents = parseBundleFile(file.getName(), content, contentKey);
                    // When no markets were loaded, the parsed contents are discarded.
                    for (String market : marketMappings.keySet()) {
                        mappingsV = marketMappings.get(market);
                        for (String language : mappingsV.keySet()) {
                            map = mappingsV.get(language);
                            map.putAll(contents);
                        }
                    }
                }
    }

    /**
     * Deletes and recreates the bundle directory only if it already exists; otherwise
     * copyAssetFile creates the directories as files arrive.
     */
    private void clearBundleDir(){
        File bundleDir = new File(getBaseDir() + File.separator + bundleDirName + File.separator);
        if(bundleDir.exists()){
            deleteFile(bundleDir);
            bundleDir.mkdirs();
        }
    }

    /**
     * Depth-first, because a directory can be deleted only after its children are gone.
     */
    private void deleteFile(File file){
        File[] children = file.listFiles();
        if(children != null){
            for(File child : children){
                deleteFile(child);
            }
        }
        file.delete();
    }

    private String getProductName(){
        // Looked up only while the cached name is empty; toString on the returned field gives the
        // name.
        if(!CommonUtils.isNotEmpty(productName)){
            Object object =
                    ForexApplication.getInstance2().getMainActivity().getBuildConfigField("BundleProductName");
            productName = object.toString();
        }

        return productName;
    }

    /**
     * Resolves path relative to baseDir (empty means baseDir itself) and creates the directories
     * if missing, so callers always get an existing directory.
     */
    File getBundleDir(String path){
        File dir;
        if(CommonUtils.isNotEmpty(path)){
            dir = new File(baseDir + path + File.separator);
        } else{
            dir = new File(baseDir);
        }

        if(!dir.exists()){
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * Returns "" for a missing file; if a read fails midway, the characters read so far are
     * returned.
     */
    String readFile(File file){
        String result = "";
        if(file.exists()){
            StringBuffer content = new StringBuffer("");

            BufferedReader bufferedReader = null;

            try {
                bufferedReader = new BufferedReader(new FileReader(file));
                char[] buffer = new char[1024];

                int length = 0;

                while ((length = bufferedReader.read(buffer)) != -1) {
                    content.append(String.valueOf(buffer, 0, length));
                }

                bufferedReader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                StreamUtils.close(bufferedReader);
            }

            result = content.toString();
        }

        return result;
    }

    /**
     * Builds "Name:value" pairs joined by ";", skipping empty values; e.g. lang "CN", product "",
     * device "phone" gives "Language:CN;Device:phone". readKey reads the same bundle/key.file.
     */
    void saveKeyFile(String lang, String product, String device){
        File keyFile = new File(getInstance().baseDir + File.separator + getInstance().bundleDirName + File.separator + getInstance().keyFileName);

        StringBuilder key = new StringBuilder("");

        if(CommonUtils.isNotEmpty(lang)){
            key.append("Language:").append(lang).append(";");
        }

        if(CommonUtils.isNotEmpty(product)){
            key.append("Product:").append(product).append(";");
        }

        if(CommonUtils.isNotEmpty(device)){
            key.append("Device:").append(device).append(";");
        }

        String keyStr = key.toString();
        if(keyStr.endsWith(";")){
            // Because the string ends with ";", lastIndexOf finds that final character, so only
            // the trailing separator is cut.
            keyStr = keyStr.substring(0, keyStr.lastIndexOf(";"));
        }

        writeFile(keyFile, keyStr);
    }

    File getBaseDir(){
        return getBundleDir("");
    }

    void unzipBundle(String result){

        // An empty argument does nothing; invalid Base64 makes Base64.decode throw an unchecked
        // exception, which this IOException catch does not handle.
        if(CommonUtils.isNotEmpty(result)){
            ZipInputStream zis = null;
            ZipEntry zipEntry = null;

            String unzipFileName;
            File file;
            FileOutputStream fos;

            byte[] buffer = new byte[1024];
            int length;

            try {
                ByteArrayInputStream bos = new ByteArrayInputStream(Base64.decode(result, Base64.DEFAULT));
                zis = new ZipInputStream(bos);

                // The trailing separator makes the prefix check exact, so a sibling such as
                // baseDir/bundle2 does not pass as inside baseDir/bundle.
                String bundlePath = new File(baseDir + bundleDirName).getCanonicalPath() + File.separator;

                zipEntry = zis.getNextEntry();

                while(zipEntry != null){
                    unzipFileName = zipEntry.getName();
                    LogUtils.error(bundleDirName, "unzipFileName : " + unzipFileName);

                    // An entry like "../x.yml" canonicalises to baseDir/x.yml, which lacks the
                    // bundle prefix and is skipped below.
                    file = new File(baseDir + bundleDirName + File.separator + unzipFileName);

                    // skip entries that would be written outside the bundle directory
                    if(!file.getCanonicalPath().startsWith(bundlePath)){
                        zipEntry = zis.getNextEntry();
                        continue;
                    }

                    if(zipEntry.isDirectory()){
                        file.mkdirs();
                        zipEntry = zis.getNextEntry();
                        continue;
                    }

                    if(!file.getParentFile().exists()){
                        file.getParentFile().mkdirs();
                    }

                    fos = new FileOutputStream(file);
                    try {
                        // ZipInputStream returns -1 at the end of the current entry, which ends
                        // this loop before the next getNextEntry call.
                        while ((length = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, length);
                        }
                    } finally {
                        StreamUtils.close(fos);
                    }

                    zipEntry = zis.getNextEntry();
                }

                // Closing the entry is skipped when an IOException is thrown, since it happens only
                // after the loop. The stream itself is also closed in the finally block.
                zis.closeEntry();
                StreamUtils.close(zis);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                StreamUtils.close(zis);
            }
        }
    }

    String readVersion(){
        // Returns "" when no version has been written yet, because readFile returns that for a
        // missing file.
        File versionFile = new File(baseDir + bundleDirName + File.separator + versionFileName);
        return readFile(versionFile);
    }

    void writeVersion(String version){
        File versionFile = new File((baseDir + File.separator + bundleDirName + File.separator + versionFileName));
        // Overwrites the whole file, so only the latest version string is kept.
        writeFile(versionFile, version);
    }

    String readKey() {
        File keyFile = new File(getInstance().baseDir + getInstance().bundleDirName + File.separator
                + getInstance().keyFileName);
        return readFile(keyFile);
    }

    /**
     * The mapping file holds "name:market" pairs separated by ";"; each distinct market gets one
     * map per language. For example, "A:M1;B:M1;C:M2" creates markets M1 and M2, each with an
     * empty CN map.
     */
    void loadMarketMapping(String clientKey){

        // Only CN gets a message map, so loadBundleMessages fills only that language.
        AppSettings.Language[] languages = new AppSettings.Language[]{AppSettings.Language.CN};

        String mappingFileName = baseDir + bundleDirName + File.separator + getProductName() + File.separator + marketMappingFileName;

        File mappingFile = new File(mappingFileName);
        String mappings = readFile(mappingFile);

        // A missing file reads as "", which splits to one empty element that is skipped, leaving
        // marketMappings unchanged.
        String[] mappingArray = mappings.split(";");
        Map<String, String> mapping = new HashMap<>();
        for (String m : mappingArray) {
            if (CommonUtils.isNotEmpty(m)) {
                String[] s = m.split(":");
                // Pairs without exactly one colon, or with an empty side, are ignored.
                if (s.length == 2 && CommonUtils.isNotEmpty(s[0]) && CommonUtils.isNotEmpty(s[1])) {
                    mapping.put(s[0], s[1]);
                    Map<String, Map<String, String>> mappingsV = marketMappings.get(s[1]);
                    // Existing market and language maps are reused, so repeated calls add to
                    // earlier contents rather than replacing them.
                    if (mappingsV == null) {
                        mappingsV = new HashMap<>();
                        marketMappings.put(s[1], mappingsV);
                    }

                    for (AppSettings.Language l : languages) {
                        Map<String, String> map = mappingsV.get(l.getCode());
                        if (map == null) {
                            map = new HashMap<>();
                            mappingsV.put(l.getCode(), map);
                        }
                    }
                }
            }
        }

        // Runs after the loop so the YAML contents are copied into maps that now exist.
        loadBundleMessages(clientKey);
    }

    void extractAssets(){
        AssetManager assetManager = BaseApplication.getInstance().getAssets();
        // Clearing first means files from an earlier unzipBundle are removed before the packaged
        // assets are copied back.
        clearBundleDir();
        copyAssetDirectory(assetManager, bundleDirName);
    }

}
