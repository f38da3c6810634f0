package com.tallezo.externalcall;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashSet;

/**
 * CustomLoader extends URLClassLoader to provide a class loader
 * whose class path may be dynamically modified prior to loading any
 * Java classes. CustomLoader adds the directories and jar files named
 * by the property "com.tallezo.externalcall.customclasspath", if
 * supplied, and installs itself as the context class loader of the
 * current thread.
 */
public class CustomLoader extends URLClassLoader {

    //
    // Debugging utilities
    //

    /**
     * Used for debugging, to report problems loading classes.
     * Logging is off unless enableLogging is called.
     */
    private DataOutputStream _debug = null;

    /**
     * The URLs already added to the ClassLoader path, avoids
     * redundant entries/retries for jar files.
     */
    private HashSet urls;

    /**
     * The CustomLoader is normally called through the default
     * constructor (i.e., without any arguments).
     */
    public CustomLoader () {
        // Starts with an empty search path; every entry is appended later through addURL.
        super(new URL[0]);
        urls = new HashSet();
        setDefaultClassPath();
        // Installed only after the default path is set, so code that uses the context loader sees
        // those entries.
        Thread.currentThread().setContextClassLoader(this);
        try {
            new MapleOutputStream();
        } catch (SecurityException se) {}
    }

    /**
     * CustomLoader may also be called with a string of directories
     * and jar files to append to the class path.
     */
    public CustomLoader(String classPath) {
        this();
        setClassPath(classPath);
    }


    /**
     * Output stream that discards everything written to it.
     */
    private class MapleOutputStream extends OutputStream {
        
        public void write(byte[] b) { }

        public void write(byte[] b,int off,int len) { }

        public void write(int b) { }

        public void flush() { }

        public void close() { }

    }

    /**
     * setClassPath appends directories and jar files to the class
     * path used by the CustomLoader. classPath is a string of paths
     * separated by the path.separator property.
     */
    public void setClassPath (String classPath) {
        int end = 0;
        int start = 0;

        if (classPath != null && !"".equals(classPath)) {
            logWrite("setClassPath: "+ classPath);

            do {
                // A separator at or after start gives end > 0 and the loop goes on; -1 marks the
                // last entry. For example, "a:b" with ":" yields "a" (end 1, start 2), then "b".
                end = classPath.indexOf(System.getProperty("path.separator"),
                                        start);

                String path;
                if (end > 0)
                    path = classPath.substring(start, end);
                else
                    path = classPath.substring(start, classPath.length());

                addURL(path);
                // Skips the separator itself.
                start = end+1;
            } while (end > 0);
        }

        URL[] paths = getURLs();
        logWrite("Number of URLs: "+ paths.length);
        for (int i = 0; i < paths.length; i++) {
            logWrite("URL: "+ paths[i]);
        }
    }

    private void addURL(String path) {
        File file = new File(path);
        try {
            // Canonical form makes different spellings of one file map to the same URL, so the
            // urls set catches duplicates.
            file = file.getCanonicalFile();
        } catch (IOException ex) {
            // fall back to the non-canonical file
        }
        addURL(file);
    }

    private void addURL(File file) {
        try {
            // File.toURL ends an existing directory's URL with '/', which URLClassLoader reads as
            // a directory; anything else is opened as a jar.
            URL url = file.toURL();
            // Each URL is added once; repeats are ignored.
            if (!urls.contains(url)) {
                addURL(url);
                // Keep track of the URLs, to avoid unnecessary
                // additions (esp. jar files).
                urls.add(url);
            }
        } catch (MalformedURLException e) {
            logWrite(e.toString());
        }
    }

    /**
     * Sets the default class path from the property
     * com.tallezo.externalcall.customclasspath. If the property is null, then
     * return without loading a class path.
    */
    private void setDefaultClassPath() {
        int end = 0;
        int start = 0;

        String path = System.getProperty("com.tallezo.externalcall.customclasspath");
        if (path == null) {
            logWrite("System property maple.javadir is null");
            return;
        }
        logWrite("Value of maple.javadir is: "+ path);

        do {
            end = path.indexOf(System.getProperty("path.separator"),
                               start);
            
            String cpath;
            if (end > 0)
                cpath = path.substring(start, end);
            else
                cpath = path.substring(start, path.length());

            File file = new File(cpath);
            // For a directory entry, its subdirectories and .jar files are added, not the
            // directory itself. Unlike setClassPath, entries are not made canonical here.
            if (file.isDirectory()) {
                File[] flist = file.listFiles();
                for (int i = 0; i < flist.length; i++) {
                    if (flist[i].isDirectory() ||
                        flist[i].getName().toLowerCase().endsWith(".jar")) {
                        addURL(flist[i]);
                    }
                }
            }
            else if(file.getName().toLowerCase().endsWith(".jar")) {
                addURL(file);
            }
            start = end+1;
        } while (end > 0);

        URL[] paths = getURLs();
        logWrite("Default URLs: "+ paths.length);
        for (int i = 0; i < paths.length; i++) {
            logWrite("URL: "+ paths[i]);
        }
    }

    //
    // Debugging/utility methods
    //

    /**
     * Enables logging for debugging the custom class loader.
     */
    private void enableLogging(String logfilename) {
        try {
            // Truncates an existing file; any failure leaves logging off.
            this._debug = new DataOutputStream(new FileOutputStream(logfilename));
        } catch (Exception e) {
            this._debug = null;
        }
    }

    /**
     * Writes debugging output.
     */
    private void logWrite(String msg) {
        // Logging stays a no-op until enableLogging succeeds.
        if (_debug == null)
            return;

        try {
            // writeBytes keeps only the low byte of each char; write errors are ignored.
            _debug.writeBytes(msg +"\n");
        } catch (Exception e) {}
    }

}
