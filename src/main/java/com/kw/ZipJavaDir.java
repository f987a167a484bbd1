/*
 * Builds a zip archive of a Java runtime or JDK directory tree, leaving out files whose absolute
 * path contains any of a list of path fragments. The constructor fills the exclusion list once,
 * adding native library names for the platform found in os.name. zipDir adds an allow list when
 * the directory path contains "jdk", sets topDir and walks the tree through addDir, where allow
 * matches override exclusions. Entry names start with the top directory's own name, because addDir
 * strips only that directory's parent path.
 */
package com.kw;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zip up the jre minus excludes.
 * 
 * Create a zip file for the jre, with excludes removed from the original jre.
 * 
 *
 */
public class ZipJavaDir {
    
    /**
     * Lower-cased os.name, read once in the constructor; it picks the native library exclusions
     * and tells addDir to turn fragment slashes into backslashes.
     */
    private String osName = null;
    
    /**
     * Root of the tree being zipped; zipDir sets it before calling addDir, which strips its parent
     * path from every entry name.
     */
    private File topDir = null;
    
    /*
     * Path text strings to be excluded from the zip.
     */
    private List<String> exclude = new ArrayList<String>();
    
    /*
     * Allowable text strings to be included.
     */
    private List<String> allow = new ArrayList<String>();
    
    /**
     * Fragments are written with forward slashes on every platform and converted in addDir on
     * Windows. Matching is by substring of the absolute path, so a fragment such as "plugin"
     * matches anywhere, including in directories above the zipped root.
     */
    public ZipJavaDir() {
        osName = System.getProperty("os.name");
        osName = osName.toLowerCase();
    
        exclude.add("lib/ext/");
        exclude.add("bin/rmid");
        exclude.add("bin/rmiregistry");
        exclude.add("bin/tnameserv");
        exclude.add("bin/keytool");
        exclude.add("bin/kinit");
        exclude.add("bin/klist");
        exclude.add("bin/ktab");
        exclude.add("bin/policytool");
        exclude.add("bin/orbd");
        exclude.add("bin/servertool");
        exclude.add("bin/javaws");
        exclude.add("lib/javaws.jar");
        exclude.add("bin/jfr");
        exclude.add("lib/jfr.jar");
        exclude.add("lib/oblique-fonts/");
        exclude.add("lib/desktop");
        exclude.add("plugin");


        /*
         * Javafx in the jdk.
         */
        exclude.add("THIRDPARTYLICENSEREADME-JAVAFX.txt");
        exclude.add("lib/ant-javafx.jar");
        exclude.add("lib/javafx.properties");
        exclude.add("lib/jfxswt.jar");
        exclude.add("lib/visualvm");
        
        exclude.add("lib/missioncontrol");
        // Any file with "jre/" in its path is skipped, which covers a jre directory nested inside
        // a JDK unless an allow entry restores it.
        exclude.add("jre/");
        exclude.add("src.zip");
        exclude.add("javafx-src.zip");
        
        /*
         * The native libraries.
         */
        if (osName.contains("windows")) {
            // Windows
            exclude.add("bin/decora-sse.dll");
            exclude.add("bin/fxplugins.dll");
            exclude.add("bin/glass.dll");
            exclude.add("bin/glib-lite.dll");
            exclude.add("bin/gstreamer-lite.dll");
            exclude.add("bin/javafx-font.dll");
            exclude.add("bin/javafx_font_t2k.dll");
            exclude.add("bin/javafx-iio.dll");
            exclude.add("bin/jfxmedia.dll");
            exclude.add("bin/jfxwebkit.dll");
            exclude.add("bin/prism_common.dll");
            exclude.add("bin/prism-d3d.dll");
            exclude.add("bin/prism_es2.dll");
            exclude.add("bin/prism_sw.dll");
        }
        // The three platform checks are separate substring tests, so a value such as "mac os x"
        // selects only this set.
        if (osName.contains("mac")) {
            // Mac
            exclude.add("lib/fxplugins.dylib");
            exclude.add("lib/libdecora_sse.so");
            exclude.add("lib/libdecora-sse.dylib");
            exclude.add("lib/libfxplugins.so");
            exclude.add("lib/libglass.dylib");
            exclude.add("lib/libglib-lite.dylib");
            exclude.add("lib/libgstreamer-lite.dylib");
            exclude.add("lib/libjavafx_font_t2k.dylib");
            exclude.add("lib/libjavafx-font.dylib");
            exclude.add("lib/libjavafx-iio.dylib");
            exclude.add("lib/libjfxmedia.dylib");
            exclude.add("lib/libjfxwebkit.dylib");
            exclude.add("lib/libprism_common.dylib");
            exclude.add("lib/libprism_sw.dylib");
            exclude.add("lib/libprism-es2.dylib");
        }    
        // Both the i386 and amd64 library layouts are listed, so either one is filtered.
        if (osName.contains("linux")) {
            // Linux
            exclude.add("lib/i386/libdecora_sse.so");
            exclude.add("lib/i386/libfxplugins.so");
            exclude.add("lib/i386/libglass.so");
            exclude.add("lib/i386/libgstreamer-lite.so");
            exclude.add("lib/i386/libjavafx_font_freetype.so");
            exclude.add("lib/i386/libjavafx_font_pango.so");
            exclude.add("lib/i386/libjavafx_font_t2k.so");
            exclude.add("lib/i386/libjavafx-font.so");
            exclude.add("lib/i386/libjavafx-iio.so");
            exclude.add("lib/i386/libjfxmedia.so");
            exclude.add("lib/i386/libjfxwebkit.so");
            exclude.add("lib/i386/libprism_common.so");
            exclude.add("lib/i386/libprism_es2.so");
            exclude.add("lib/i386/libprism_sw.so");
            exclude.add("lib/amd64/libdecora_sse.so");
            exclude.add("lib/amd64/libprism_common.so");
            exclude.add("lib/amd64/libprism_es2.so");
            exclude.add("lib/amd64/libprism_sw.so");
            exclude.add("lib/amd64/libfxplugins.so");
            exclude.add("lib/amd64/libglass.so");
            exclude.add("lib/amd64/libgstreamer-lite.so");
            exclude.add("lib/amd64/libjavafx_font_freetype.so");
            exclude.add("lib/amd64/libjavafx_font_pango.so");
            exclude.add("lib/amd64/libjavafx_font_t2k.so");
            exclude.add("lib/amd64/libjavafx-font.so");
            exclude.add("lib/amd64/libjavafx-iio.so");
            exclude.add("lib/amd64/libjfxmedia.so");
            exclude.add("lib/amd64/libjfxwebkit.so");
            exclude.add("lib/amd64/libprism-es2.so");  
        }    
        
    } // end Constructor().
    
    /*
     * zip up the files in the directory.
     * 
     * @param zipFileName name of zip file
     * @param dir name of directory to zip
     */
    public void zipDir(String zipFileName, String dir) throws Exception  {
        
        /*
         * Files allowed when zipping a jdk.
         */
        if (dir.toLowerCase().contains("jdk")) {
            // These are added only when the lower-cased directory path contains "jdk". Because the
            // list is a field, each zipDir call on the same instance appends them again;
            // duplicates give the same result.
            allow.add("lib/com/PYCC.pf");
            allow.add(".tff");
            allow.add("bin/javac");
            allow.add("bin/sparcv9/javac");
            allow.add("bin/amd64/jfr");
            allow.add("lib/tools.jar");
            allow.add("lib.jconsole.jar");
            allow.add("bin/server/");
        }
        // Must be set before addDir runs, since entry names are built from its parent.
        topDir = new File(dir);
        
        // The output stream is closed by try-with-resources even if addDir throws; the IOException
        // then reaches the caller.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFileName))) {
            addDir(topDir, zos);
            //close the ZIP file
            zos.close();
        }
    } // end zipDir().

    /*
     * Recursively traverse a directory tree and add all files to a zip
     * file.
     * 
     * @param dirObj directory
     * @param out Zip to write to
     */
    private void addDir(File dirObj, ZipOutputStream out) throws IOException {
        // listFiles gives null when the path cannot be listed; null and empty directories both add
        // nothing, and directories never get entries of their own.
        File[] files = dirObj.listFiles();
        byte[] tmpBuf = new byte[4096];
        
        if (files == null || files.length == 0) return;
        for (int i = 0; i < files.length; i++) {
            // Directories are walked depth-first in the order listFiles returns, which is not
            // necessarily sorted.
            if (files[i].isDirectory()) {
                addDir(files[i], out);
                continue;
            }
            /*
             * Is it excluded?
             * The check is a string match on the absolute path.
             */
            String absPath = files[i].getAbsolutePath();
            boolean ok = true;
            for (String excludeEntry:exclude) {
                // Example on Windows: "bin/javaws" becomes "bin\javaws" and so matches
                // "C:\jdk\jre\bin\javaws.exe".
                if (osName.contains("windows")) {
                    excludeEntry = excludeEntry.replaceAll("/", "\\\\");
                }
                if (absPath.contains(excludeEntry)) {
                    ok = false;
                    break;
                }
            }
            // Allowed all the same?
            for (String allowEntry:allow) {
                // Checked after exclusion and wins over it. Example:
                // "C:\jdk\jre\bin\server\jvm.dll" is excluded by "jre\" but, read as
                // "C:/jdk/jre/bin/server/jvm.dll", contains "bin/server/" and is kept.
                if (absPath.replace("\\", "/").contains(allowEntry)) {
                    ok = true;
                }
            }
            if (!ok) {
                continue;
            }

            try (FileInputStream in = new FileInputStream(absPath)) {
                // Example: topDir "C:\java\jdk1.8", file "C:\java\jdk1.8\bin\java.exe"; removing
                // "C:\java" leaves "\jdk1.8\bin\java.exe", substring(1) drops the separator,
                // giving "jdk1.8/bin/java.exe".
                String path = absPath.replace(topDir.getParent(), "").substring(1).replace("\\", "/");
                
                //add ZIP entry to output stream
                out.putNextEntry(new ZipEntry(path));
                
                //transfer bytes from the file to the ZIP file
                int len;
                // read returns -1 at end of file, ending the loop; the 4096-byte buffer is shared
                // by every file in the walk.
                while ((len = in.read(tmpBuf)) > 0) {
                    out.write(tmpBuf, 0, len);
                }
        
                //complete the entry
                out.closeEntry();
            }
        }
        
    } // end addDir().

} // end class ZipJavaDir.
