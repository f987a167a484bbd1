package com.rkw;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Project file in INI format.
 * 
 * [Section] lines followed by key = value lines.
 * The order of the sections and keys is kept.
 *
 */
public class IniFile {

    /**
     * Null for a project created empty until setFileName is called. writeFile writes to this name.
     */
    private String fileName = null;

    /*
     * Set when the data differs from the file.
     */
    private boolean changed = false;

    /**
     * LinkedHashMap at both levels keeps sections and keys in read or insertion order, and
     * writeFile writes them back in that order.
     */
    private Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();

    /*
     * @param fileName class path resource or file to read, null for an empty project
     */
    public IniFile(String fileName) {
        this.fileName = fileName;
        if (fileName == null) {
            return;
        }
        try {
            // The class path is tried first, so a resource with this name hides a file on disk. A
            // name found in neither place leaves the project empty without an error.
            InputStream in = IniFile.class.getClassLoader().getResourceAsStream(fileName);
            if (in == null && new File(fileName).exists()) {
                in = new FileInputStream(fileName);
            }
            if (in != null) {
                readFile(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    } // end constructor.

    /*
     * Read the sections and key value pairs.
     */
    private void readFile(InputStream in) throws IOException {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            Map<String, String> section = null;
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                // Only whole lines starting with # or ; are comments. A # later in a line stays
                // part of the value.
                if (line.length() == 0 || line.startsWith("#") || line.startsWith(";")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    // A repeated [Section] header reopens the same section, so its keys merge.
                    section = section(line.substring(1, line.length() - 1).trim());
                    continue;
                }
                int pos = line.indexOf('=');
                // Lines before the first header, lines without =, and lines starting with = are
                // dropped. The split is at the first =, so "a = b=c" gives key "a" and value
                // "b=c". A repeated key keeps its last value.
                if (section != null && pos > 0) {
                    section.put(line.substring(0, pos).trim(), line.substring(pos + 1).trim());
                }
            } // end while.
        }
        // Reset last, because section() sets changed while the file is being read.
        changed = false;
    } // end readFile().

    /*
     * Get a section, make it where needed.
     */
    private Map<String, String> section(String name) {
        Map<String, String> section = sections.get(name);
        if (section == null) {
            section = new LinkedHashMap<String, String>();
            sections.put(name, section);
            changed = true;
        }
        return section;
    } // end section().

    public String getFileName() {
        return fileName;
    } // end getFileName().

    public void setFileName(String fileName) {
        // Throws NullPointerException for a null name.
        if (!fileName.equals(this.fileName)) {
            changed = true;
        }
        this.fileName = fileName;
    } // end setFileName().

    public boolean sectionExists(String section) {
        return sections.containsKey(section);
    } // end sectionExists().

    public boolean keyExists(String section, String key) {
        return sectionExists(section) && sections.get(section).containsKey(key);
    } // end keyExists().

    public void addSection(String section) {
        section(section);
    } // end addSection().

    /*
     * Add the section where needed and set the key value pair.
     */
    public void addSection(String section, String key, String value) {
        addValuePair(section, key, value);
    } // end addSection().

    /*
     * Set or replace a key value pair, the section is made where needed.
     */
    public void addValuePair(String section, String key, String value) {
        String old = section(section).put(key, value);
        // Storing the same value again leaves changed unset, so writeFile(false) then skips the
        // write.
        if (old == null || !old.equals(value)) {
            changed = true;
        }
    } // end addValuePair().

    public void removeValuePair(String section, String key) {
        if (keyExists(section, key)) {
            sections.get(section).remove(key);
            changed = true;
        }
    } // end removeValuePair().

    /*
     * @return the keys of the section in order, empty for a missing section
     */
    public Object[] getSectionKeys(String section) {
        if (!sectionExists(section)) {
            return new Object[0];
        }
        // Keys come back as Object, so callers cast them to String.
        return sections.get(section).keySet().toArray();
    } // end getSectionKeys().

    /*
     * @return the value, null when missing
     */
    public String getString(String section, Object key) {
        if (!sectionExists(section)) {
            return null;
        }
        return sections.get(section).get(key);
    } // end getString().

    public boolean getBoolean(String section, String key) {
        // A missing key, and any text other than "true" in any case, reads as false.
        return Boolean.parseBoolean(getString(section, key));
    } // end getBoolean().

    /*
     * Write the file when the data differs from it.
     */
    public boolean writeFile() {
        return writeFile(null, false);
    } // end writeFile().

    public boolean writeFile(boolean force) {
        return writeFile(null, force);
    } // end writeFile().

    /*
     * @param comment first line of the file, or null
     * @param force write even when nothing changed
     * @return false when the file could not be written
     */
    public boolean writeFile(String comment, boolean force) {
        if (!changed && !force) {
            return true;
        }
        // The file is rebuilt from the maps, so comment lines and blank lines from the file that
        // was read are lost.
        try (BufferedWriter out = new BufferedWriter(new FileWriter(fileName, StandardCharsets.UTF_8))) {
            if (comment != null) {
                out.write(comment + "\n");
            }
            for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
                out.write("[" + section.getKey() + "]\n");
                for (Map.Entry<String, String> pair : section.getValue().entrySet()) {
                    // readFile trims around "=", so a round trip keeps keys and values except for
                    // surrounding whitespace.
                    out.write(pair.getKey() + " = " + pair.getValue() + "\n");
                }
                out.write("\n");
            } // end for.
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        changed = false;
        return true;
    } // end writeFile().

} // end class.
