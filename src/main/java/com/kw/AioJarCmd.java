package com.kw;

import com.rkw.IniFile;

import java.io.File;

/**
 * Run AioJar from the command line.
 * 
 * Used for auto build of jar file.
 *
 */
public class AioJarCmd {

    public AioJarCmd(String[] args) {
        boolean keepTemp = false;
        boolean keepQuiet = false;
        
        // Flags are matched anywhere in the list, and unknown arguments are ignored.
        for (int i = 0; i < args.length; i++) {
            if ("-quiet".equals(args[i])) {
                keepQuiet = true;
            }
            else if ("-debug".equals(args[i])) {
                keepTemp = true;
            }
        } // end for.
        
        if (args.length <= 0) {
            System.out.println("No project name given on command line.");
            System.out.println("  Command line:");
            System.out.println("  java -jar aiojarcmd.jar [-quiet] [-debug] AioJar_Project_File");
            System.out.println("    -quiet = no verbose output.");
            System.out.println("    -debug = Does not delete the temporary directory used to build jar.");
            System.out.println("     AioJar_Project_File must be last argument.");
            return;
        }
        // The last argument is always taken as the project, even when it is -quiet or -debug, in
        // which case the loop above has also set that flag.
        String prjName = args[args.length - 1];
        
        /*
         * Expect day to day running to use the absolute path to the project.
         * Just in case the user only gave the name of the project.
         */
        File f = new File(prjName);
        if (!f.exists()) {
            // A bare name is looked up in the AioJar folder under the user's home directory.
            f = new File(System.getProperty("user.home") + File.separator + "AioJar" + File.separator + prjName);
            if (!f.exists()) {
                System.out.println("No project found named: " + prjName);
                return;
            }
        }
        IniFile p = new IniFile(f.getAbsolutePath());
        if (!p.sectionExists("Project")) {
            System.out.println("No 'Project' section in project file.");
            System.out.println("  Use the AioJar GUI to create project file.");
            return;
        }
        
        /*
         * Call create jar with the temp and quiet flags.
         */
        OneJarCmd ojc = new OneJarCmd(p, keepTemp, keepQuiet);
        ojc.createJar();
    } // end constructor.
    
    /*
     * @param args
     */
    public static void main(String[] args) {
        // All the work happens in the constructor, so the instance is never used.
        @SuppressWarnings("unused")
        AioJarCmd me = new AioJarCmd(args);
    } // end main().
    
} // end class.
