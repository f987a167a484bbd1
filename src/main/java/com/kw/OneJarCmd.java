package com.kw;

import com.rkw.IniFile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

/**
 * Create jar file.
 * Called from AioJarCmd - background program to build jar from command line.
 *
 */
public class OneJarCmd {
    
    private boolean keepTemp;
    private boolean keepQuiet;
    
    private IniFile prj = null;
    private String aiojarcmdVersion = "AioJarCmd 1.0.0";
    
    public OneJarCmd(IniFile prj, boolean keepTemp, boolean keepQuiet) {
        this.prj = prj;
        this.keepTemp = keepTemp;
        this.keepQuiet = keepQuiet;
    } // end constructor.
    
    public void createJar() {
        
        // keepQuiet suppresses only progress messages; error messages are always printed.
        if (!keepQuiet) {
            System.out.print("Building All in one jar file.\n");
            System.out.print("Using project = " + prj.getFileName() + "\n");
                    
        }
        /*
         * Make sure the project directory is created:
         *   AioJar/projectName
         */
        File projFile = new File(prj.getFileName());
        // Only a trailing, lower-case ".ini" is removed, e.g. "demo.ini" gives "demo".
        String projName = projFile.getName().replaceFirst("\\.ini$", "");  // - '.ini'
       
        File dir = new File(System.getProperty("user.home") + File.separator + "AioJar" + 
                            File.separator + projName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        
        /*
         * Version of AioJar.
         */
        if (!keepQuiet) {
            System.out.print("Version: " + aiojarcmdVersion + "\n");
        }
        
        /*
         * Create a temporary directory to build the jar file
         * in the AioJar directory of the user's home.
         */
        File tmpDir = null;
        try {
            // Picks tmp_0 to tmp_9999 until an unused name is found, so concurrent or leftover
            // builds are not reused.
            do {
                tmpDir = new File(System.getProperty("user.home") + File.separator + "AioJar" + File.separator + 
                                  "tmp_" + new Random().nextInt(10000));
            } while (tmpDir.exists());
            tmpDir.mkdirs(); 
            
            /*
             * Create the manifest file.
             * Who to call.
             */
            if (!keepQuiet) {
                System.out.print("Create manifest.mf file..\n");
            }
            createManifest(tmpDir);
    
            /*
             * Extract all the jar files in jar file section
             * to the temp directory.
             */
            Object[] keys = prj.getSectionKeys("JarFiles");
            for (Object key : keys) {
                if (extractJar(prj.getString("JarFiles", key), tmpDir)) {
                    System.out.print("  Error extracting jar files.\n");
                    return;
                }
            } // end for.
            
            /*
             * Copy the jar loader code to the temp directory.
             * It is extracted after the project jars; files already
             * present in the temp directory are kept.
             */
            File fileJL = new File(System.getProperty("user.dir") + File.separator + "aiojarloader.jar");
            if (!fileJL.exists()) {
                // Look in the AioJar directory.
                fileJL = new File("E:" + File.separator + "AioJar" + File.separator + "aiojarloader.jar");
                if (!fileJL.exists()) {
                    System.out.print("Cannot find aiojarloader.jar file.\n");
                    System.out.print("  It should be in the AioJar install directory.\n");
                    return;
                }
            }
            // The loader is extracted after the project jars, so any project file with the same
            // path takes precedence over the loader's copy.
            if (extractJar(fileJL.getAbsolutePath(), tmpDir)) {
                System.out.print("  Error extracting jar files.\n");
                return;
            }
    
            /*
             * Copy all the native files to the temp directory.
             */
            keys = prj.getSectionKeys("NativeFiles");
            if (keys.length > 0 && !keepQuiet) {
                System.out.print("Copying native files.\n");
            }
            for (Object key : keys) {
                copyNative(prj.getString("NativeFiles", key), tmpDir);
            } // end for.
    
            /*
             * Copy all the resource files to the temp directory.
             */
            keys = prj.getSectionKeys("ResourceFiles");
            if (keys.length > 0 && !keepQuiet) {
                System.out.print("Copying resource files.\n");
            }
            for (Object key : keys) {
                copyResourceFile(prj.getString("ResourceFiles", key), tmpDir);
            } // end for.
    
            /*
             * Copy all the resource directories to the temp directory.
             */
            keys = prj.getSectionKeys("ResourceDirs");
            if (keys.length > 0 && !keepQuiet) {
                System.out.print("Copying resource directories.\n");
            }
            for (Object key : keys) {
                copyResourceDir(prj.getString("ResourceDirs", key), tmpDir);
            } // end for.
            
            /*
             * Write out the project with all of the current settings.
             * Then copy the project file to the temp directory.
             */
            prj.writeFile(true);
            if (!keepQuiet) {
                System.out.print("Copy project file.\n");
            }
            copyProject(prj.getFileName(), tmpDir);
    
            /*
             * Zip up all the files into a jar file.
             */
            if (!keepQuiet) {
                System.out.print("Create project jar file.\n");
            }
            // The jar goes to the parent of tmpDir (the AioJar folder, not the project folder). It
            // therefore lies outside the tree being zipped and survives deletion of tmpDir.
            String zipfile = tmpDir.getParent() + File.separator + projName + ".jar";
            byte[] buf = new byte[1024];
            
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipfile))) {
    
                // A null extension list means all files, recursively. Only files are returned, so
                // empty directories get no entry.
                Iterator<File> it = FileUtils.iterateFiles(new File(tmpDir.getAbsolutePath()), null, true);
                while (it.hasNext()) {
                    File f = it.next();            
                    try (FileInputStream in = new FileInputStream(f)) {
    
                        //Add ZIP entry to output stream.
                        String name = f.getAbsolutePath().replace(tmpDir.getAbsolutePath(), "").substring(1);
                        name = name.replace("\\","/");  // for *nix jar's.
                        out.putNextEntry(new ZipEntry(name));
    
                        //Transfer bytes from the file to the ZIP file.
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }            
                        //Complete the entry.
                        out.closeEntry();            
                    }
                   
                }
                //Complete the ZIP file.
                out.close();        
            } catch (IOException e) {
                e.printStackTrace();
                System.out.print("  Error creating project jar file.\n");
                return;
            }
        
        } finally {
            // Runs on every early return above as well, so tmpDir is removed unless keepTemp is
            // set. tmpDir is assigned as the first step of the try, so it is set here.
            try {
                /*
                 * Make sure we delete the temp directory.
                 */
                if (!keepTemp) FileUtils.deleteDirectory(tmpDir); 
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    
        /*
         * Java runtime is embedded.
         */
        String jdk = prj.getString("Project", "jdk");
        // The Java zip and exe steps run only when "self" is set and a jdk path is given. A zip
        // failure returns before "Done...".
        if (prj.getBoolean("Project", "self") && jdk != null) {
            /*
             * Create the zip file given the path to the jdk or jre.
             */
            System.out.println("Create zip file of Java.");
            ZipJavaDir zjd = new ZipJavaDir();
            try {
                String jreZip = dir.getAbsolutePath() + File.separator + "jre.zip";
                zjd.zipDir(jreZip, jdk);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("  Error creating zip file of Java.");
                return;
            }
    
            /*
             * Create the exe file.
             */
            String rcedit = System.getProperty("user.dir") + File.separator + "rcedit.exe";
            String buildDir = System.getProperty("user.home") + File.separator + "AioJar";
            String exeFile = prj.getString("Project", "exeName");
            if (exeFile != null) {
                // exeName is taken as a file name inside the project folder.
                exeFile = dir.getAbsolutePath() + File.separator + exeFile;
            }
            String icon = prj.getString("Project", "icon");
    
            if (exeFile != null) {
                File src = new File(System.getProperty("user.dir") + File.separator + "aiolauncher.exe");
                File dest = new File(exeFile);
                try {
                    // A copy failure is only printed; the icon step below still runs.
                    FileUtils.copyFile(src, dest);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
    
            if (icon != null && exeFile != null) {
                /*
                 * Run the rcedit program which must be in the current user working directory.
                 */
                String[] command = new String[6];
                int n = 0;
                command[n++] = "cmd";
                command[n++] = "/C";
                command[n++] = rcedit;
                command[n++] = exeFile;
                command[n++] = "--set-icon";
                command[n++] = icon;
    
                /*
                 * Run the program.
                 */
                int exitVal = 0;
                try {
                    ProcessBuilder pb = new ProcessBuilder();
                    pb.command(command);
                    pb.directory(new File(buildDir));
                    // Merging stderr into stdout lets one gobbler drain all output, so rcedit
                    // cannot block on a full pipe.
                    pb.redirectErrorStream(true);
                    Process p = pb.start();
    
                    /*
                     * Get the screen output from the program if any.
                     */
                    StreamGobbler inGobbler = new StreamGobbler(p.getInputStream(), false);
                    inGobbler.start();
    
                    // Blocks until rcedit exits. A nonzero exit is reported, but the method still
                    // finishes normally.
                    exitVal = p.waitFor();
                    if (exitVal != 0) {
                        System.out.println("  Error running rcedit.exe program.");
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
    
            }
        }
    
        if (!keepQuiet) {
            System.out.print("Done...\n");
        }
    
    } // end createJar().
    
    /*
     * Extract the class files from each jar file that has
     * already been imported.
     * 
     * @param file jar file to extract
     * @param tmpDir temporary directory to put files in
     * 
     * @return false - successful, true - error
     */
    private boolean extractJar(String file, File tmpDir) {
        // Any I/O failure, including a missing jar, returns true, and createJar then stops without
        // building the jar.
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(file))) {
            ZipEntry entry = zis.getNextEntry();
    
            byte[] buffer = new byte[32768];
            if (!keepQuiet) {
                System.out.print("Extract jar: " + file + "\n");
            }
            while (entry != null) {
                // Get the name of the file
                String fileName = entry.getName();
    
                /*
                 * Ignore existing manifest file,
                 * a new manifest is created separately.
                 */
                if (fileName.toLowerCase().endsWith("manifest.mf")) {
                    // This check ignores case and matches any path ending in manifest.mf, not only
                    // the one in META-INF. The META-INF test below is case-sensitive.
                    entry = zis.getNextEntry();
                    continue;
                }
                
                /*
                 * Ignore any meta-inf directories.
                 */
                if (fileName.startsWith("META-INF")) {
                    entry = zis.getNextEntry();
                    continue;
                }
    
                if (entry.isDirectory()) {
                    // Make directory
                    File e = new File(tmpDir.getAbsolutePath() + File.separator + fileName);
                    // Entries whose names resolve outside tmpDir are skipped silently. An
                    // IOException from the check ends the whole extraction as an error.
                    if (!isInsideDir(e, tmpDir)) {
                        entry = zis.getNextEntry();
                        continue;
                    }
                    e.mkdirs();
                    
                    entry = zis.getNextEntry();
                    continue;
                }
    
                // Extract the file from the jar into our temporary directory.
                File newFile = new File(tmpDir.getAbsolutePath() + File.separator + fileName);
                if (!isInsideDir(newFile, tmpDir)) {
                    entry = zis.getNextEntry();
                    continue;
                }
                
                /*
                 * If another jar has already added a file of the same name
                 * then ignore this one.  The first one is used, not the last.
                 */
                if (newFile.exists()) {
                    entry = zis.getNextEntry();
                    continue;
                }
                
                if (!keepQuiet) {
                    System.out.print("    " + newFile.getAbsoluteFile() + "\n");
                }
                new File(newFile.getParent()).mkdirs();
    
                /*
                 * Be sure it is a file and not a directory before trying
                 * to create a file with a directory name.
                 */
                if (newFile.isDirectory()) {
                    entry = zis.getNextEntry();
                    continue;
                }
                try (FileOutputStream fos = new FileOutputStream(newFile)) {
                    int len;
                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                }
    
                // Get the next file
                entry = zis.getNextEntry();
            } // end while()
    
            // Close the zip file
            zis.closeEntry();
            zis.close();
    
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        }
    
        return false;
    
    } // end extractJar().
    
    /*
     * Check that a file resolves to a location within the given directory.
     */
    private boolean isInsideDir(File f, File base) throws IOException {
        // A separator is appended so that a base of "tmp_1" cannot match a sibling such as
        // "tmp_12\x". Canonical paths resolve "..", so an entry like "../evil" falls outside the
        // base and is rejected.
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return f.getCanonicalPath().startsWith(basePath);
    }
    
    /*
     * Copy native libraries into the native sub-dir.
     * 
     * @param file native file (dll) to copy
     * @param tmpDir temporary directory to put file(s) in
     */
    private void copyNative(String file, File tmpDir) {
    
        File src = new File(file);
        File dir = new File(tmpDir.getAbsolutePath() + File.separator + "_natives_");
        if (!dir.exists()) {
            dir.mkdirs();
        }
    
        // Only the file name is kept, so natives from different folders with the same name
        // overwrite one another in _natives_.
        File dest = new File(dir.getAbsolutePath() + File.separator + src.getName());
    
        try {
            if (!keepQuiet) {
                System.out.print("    " + dest.getAbsolutePath() + "\n");
            }
            FileUtils.copyFile(src, dest);
        } catch (IOException e) {
            e.printStackTrace();
            System.out.print("  Error copying native file.\n");
        }
    
    } // end copyNative().
    
    /*
     * Copy a resource file into the resource sub directory.
     * 
     * @param file resource file
     * @param tmpDir temporary directory
     */
    private void copyResourceFile(String file, File tmpDir) {
    
        // Only the text before the first comma is used as the path; the rest is ignored.
        String[] parts = file.split(",");
        File src = new File(parts[0]);
        File dir = new File(tmpDir.getAbsolutePath() + File.separator + "_resources_");
        if (!dir.exists()) {
            dir.mkdirs();
        }
    
        File dest = new File(dir.getAbsolutePath() + File.separator + src.getName());
    
        try {
            if (!keepQuiet) {
                System.out.print("    " + dest.getAbsolutePath() + "\n");
            }
            FileUtils.copyFile(src, dest);
        } catch (IOException e) {
            e.printStackTrace();
        }
    
    } // end copyResourceFile().
    
    /*
     * Copy a resource directory (and sub directories) 
     * into the resource sub directory.
     * 
     * @param path directory
     * @param tmpDir temporary directory
     */
    private void copyResourceDir(String path, File tmpDir) {
    
        File src = new File(path);
        File dir = new File(tmpDir.getAbsolutePath() + File.separator + "_resources_");
        if (!dir.exists()) {
            dir.mkdirs();
        }
    
        try {
            if (!keepQuiet) {
                System.out.print("    " + dir.getAbsolutePath() + "\n");
            }
            // The contents of src are merged into _resources_ rather than src itself, e.g.
            // "res/img/a.png" becomes "_resources_/img/a.png".
            FileUtils.copyDirectory(src, dir);
        } catch (IOException e) {
            e.printStackTrace();
        }
    
    } // end copyResourceDir().
    
    /*
     * Copy project file into the temporary directory as project.ini.
     * 
     * @param file project file
     * @param tmpDir temporary directory to put project in
     */
    private void copyProject(String file, File tmpDir) {
    
        // As with resource files, anything after the first comma is ignored.
        String[] parts = file.split(",");
        File src = new File(parts[0]);
        File dir = new File(tmpDir.getAbsolutePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
    
        File dest = new File(dir.getAbsolutePath() + File.separator + "project.ini");
    
        try {
            if (!keepQuiet) {
                System.out.print("    " + dest.getAbsolutePath() + "\n");
            }
            FileUtils.copyFile(src, dest);
        } catch (IOException e) {
            e.printStackTrace();
        }
    
    } // end copyProject().
    
    
    /*
     * Create manifest file to designate the main class.
     */
    private void createManifest(File tmpDir) {
    
        File mdir = new File(tmpDir.getAbsolutePath() + File.separator + "META-INF");
        if (!mdir.exists()) mdir.mkdirs();
    
        BufferedWriter out;
        try {
            out = new BufferedWriter(new FileWriter(mdir.getAbsolutePath() + File.separator + "MANIFEST.MF"));
    
            out.write("Manifest-Version: 1.0\r\n");
            // The manifest ends with a blank line because a jar manifest's last line must end with
            // a newline to be read. The main class comes from aiojarloader.jar.
            out.write("Main-Class: com.aiojar.AioJarLoader\r\n\r\n");
    
            //Close the output stream.
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            System.out.print("  Error creating manifest.mf file.\n");
        }
    
    } // end createManifest().
    
    
} // end class.
