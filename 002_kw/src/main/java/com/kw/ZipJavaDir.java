package com.kw;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipJavaDir {
	private File topDir = null;
	private List<String> exclude = new ArrayList<>();
	private List<String> allow = new ArrayList<>();
	
	private AiojarGlobal ag = AiojarGlobal.getInstance();
	
	public ZipJavaDir() {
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
		exclude.add("THIRDPARTYLICENSEREADME-JAVAFX.txt");

		exclude.add("lib/ant-javafx.jar");
		exclude.add("lib/javafx.properties");
		exclude.add("lib/jfxswt.jar");
		
		exclude.add("lib/visualvm");
		exclude.add("lib/missioncontrol");

		exclude.add("jre/");
		
		exclude.add("src.zip");
		exclude.add("javafx-src.zip");

		if ( ag.osName.contains("windows") ) {
			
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
		
		if ( ag.osName.contains("mac") ) {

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
		
		if ( ag.osName.contains("linux") ) {
			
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
	}
	
	public void zipDir(String zipFileName, String dir) throws Exception {
		
		if ( dir.toLowerCase().contains("jdk") ) {
			allow.add("lib/com/PYCC.pf");
			allow.add(".tff");
			allow.add("bin/javac");
			allow.add("bin/sparcv9/javac");
			allow.add("bin/amd64/jfr");
			allow.add("lib/tools.jar");
			allow.add("lib.jconsole.jar");
			allow.add("bin/server/");
		}
		
		topDir = new File(dir);
    	File dirObj = new File(dir);
    	
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName));
        addDir(dirObj, out);
        out.close();
    }
    
    private void addDir(File dirObj, ZipOutputStream out) throws IOException {
        File[] files = dirObj.listFiles();
        byte[] tmpBuf = new byte[4096];  
        
        if ( files ==  null || files.length == 0 ) {
        	return;
        }
        
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                addDir(files[i], out);
                continue;
            }
            
            String file = files[i].getAbsolutePath();
            
            boolean flag = true;
            for ( String s : exclude ) {
            	if ( ag.osName.contains("windows") ) {
            		s = s.replaceAll("/", "\\\\");
            	}
            	
            	if ( file.contains(s) ) {
                    flag = false;
                    break;
            	}
            }
            
            if ( flag ) {
                FileInputStream in = new FileInputStream(file); 
                String f = file.replace(topDir.getParent(), "");
                out.putNextEntry(new ZipEntry( f ));
                int len;
                while ((len = in.read(tmpBuf)) > 0) {
                    out.write(tmpBuf, 0, len);
                }
                out.closeEntry();
                in.close();
	        }
        }        
    } 
}
