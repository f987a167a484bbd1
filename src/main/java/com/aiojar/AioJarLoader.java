package com.aiojar;

import com.rkw.IniFile;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Main class of every jar that AioJar builds.
 * 
 * Sets the project's key/value pairs as system properties, extracts the
 * native files to the extract path and starts the project's class.
 *
 */
public class AioJarLoader {

    /**
     * Exits with status 1 when no class name is set, before any property is set or any file is
     * extracted.
     */
    public static void main(String[] args) {
        IniFile prj = new IniFile("project.ini");
        String className = prj.getString("Project", "className");
        if (className == null || className.length() == 0) {
            System.err.println("No class name given in project.ini.");
            System.exit(1);
        }

        /*
         * key=value, key=value, ... as typed in the AioJar window.
         */
        String keyValues = prj.getString("Project", "keyValues");
        if (keyValues != null) {
            // Pairs split only on commas, so a value cannot hold a comma. Only the first '='
            // splits a pair, so " x = y=z " sets x to "y=z". A pair with no '=' or with '=' first
            // is skipped.
            for (String pair : keyValues.split(",")) {
                int pos = pair.indexOf('=');
                if (pos > 0) {
                    System.setProperty(pair.substring(0, pos).trim(), pair.substring(pos + 1).trim());
                }
            } // end for.
        }

        /*
         * The extract path names the system property of the directory.
         */
        String extractPath = prj.getString("Project", "extractPath");
        // The setting is the name of a system property, not a path. It defaults to the temp
        // directory property.
        if (extractPath == null) {
            extractPath = "java.io.tmpdir";
        }
        final File nativeDir = new File(System.getProperty(extractPath));

        try {
            // Resolves the jar this class runs from. Going through toURI turns escaped characters
            // such as %20 back into the real path.
            File jar = new File(AioJarLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            // Natives must be on disk before the loader is built, because findLibrary only checks
            // files that exist.
            extractNatives(jar, nativeDir);

            /*
             * Load the program from this jar, its libraries from the extract path.
             */
            ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()},
                                                    ClassLoader.getPlatformClassLoader()) {
                @Override
                protected String findLibrary(String name) {
                    // mapLibraryName turns "foo" into "foo.dll" on Windows and "libfoo.so" on
                    // Linux. Returning null lets the JVM fall back to its normal library path.
                    File lib = new File(nativeDir, System.mapLibraryName(name));
                    return lib.exists() ? lib.getAbsolutePath() : null;
                }
            };
            Thread.currentThread().setContextClassLoader(loader);
            Class<?> main = loader.loadClass(className);
            // The cast passes args as the single String[] argument instead of spreading it as
            // varargs.
            main.getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (ClassNotFoundException e) {
            System.err.println("Cannot find class " + className + " in the jar.");
            System.exit(1);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    } // end main().

    /*
     * Extract the _natives_ files of the jar into the directory.
     */
    private static void extractNatives(File jar, File dir) throws Exception {
        JarFile jf = new JarFile(jar);
        Enumeration<JarEntry> entries = jf.entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            if (entry.getName().startsWith("_natives_/") && !entry.isDirectory()) {
                File dest = new File(dir, entry.getName().substring("_natives_/".length()));
                // dest always has dir as an ancestor, so getParentFile is never null here.
                dest.getParentFile().mkdirs();
                Files.copy(jf.getInputStream(entry), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } // end while.
        jf.close();
    } // end extractNatives().

} // end class.
