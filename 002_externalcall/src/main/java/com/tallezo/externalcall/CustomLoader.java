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
 * This class extends the ClassLoader for Maple functionality.
 */
public class CustomLoader extends URLClassLoader {
  private DataOutputStream _debug = null;
  /**
   * Holds every URL already added, so a path named both in the property and in setClassPath is
   * searched only once.
   */
  private HashSet urls = new HashSet();
  /**
   * Creates a new object.
   */
  public CustomLoader() {
    // The search path starts empty, and entries are added by setDefaultClassPath and setClassPath.
    super( new URL[0] );
    setDefaultClassPath();
    // Code that looks classes up through the context class loader then sees the entries added
    // here.
    Thread.currentThread().setContextClassLoader( this );
    try {
      new MapleOutputStream();
    } catch ( SecurityException e ) {}

  }

  /**
   * Creates a new object.
   *
   * @param  classpath  additional classpath entries, separated by the path separator
   */
  public CustomLoader( String classpath ) {
    this();
    setClassPath( classpath );
  }

  /**
   * This method sets the classpath that this loader uses to find
   * classes.
   *
   * @param  classpath  classpath entries, separated by the path separator
   */
  public void setClassPath( String classpath ) {

    if( (classpath != null) && (!"".equals( classpath )) ) {
      logWrite( "setClassPath: " + classpath );
      int indx1 = 0;
      int indx2 = 0;

      do {
        // Splits on the platform separator, so "a.jar:lib" on Unix yields "a.jar", then "lib".
        indx2 = classpath.indexOf( System.getProperty( "path.separator" ), indx1 );
        String fn;

        if( indx2 > 0 ) {
          fn = classpath.substring( indx1, indx2 );
        }
        else {
          fn = classpath.substring( indx1, classpath.length() );
        }

        addURL( fn );
        // After the last entry indexOf gives -1, which ends the loop.
        indx1 = indx2 + 1;
      }
      while( indx2 > 0 );
    }

    URL[] uarray = getURLs();
    logWrite( "Number of URLs: " + uarray.length );

    for( int i = 0; i < uarray.length; ++i ) {
      logWrite( "URL: " + uarray[i] );
    }
  }

  private void addURL( String fn ) {
    File f = new File( fn );

    try {
      // Canonical form makes different spellings of one path compare equal in the duplicate check.
      f = f.getCanonicalFile();
    }
    catch( IOException ioE ) {} // If we can't do this, assume the file
                                // doesn't exist, yet.

    addURL( f );
  }

  /**
   * Adds the file to the search path unless it was already added.
   */
  private void addURL( File file ) {
    try {
      // A directory that exists gets a trailing slash and is searched as a directory. Any other
      // path is treated as a jar.
      URL url = file.toURL();
      if( !urls.contains( url ))   {
        addURL( url );
        urls.add(url) ;
      }
    }
    catch( MalformedURLException mfurlE ) {
      logWrite( mfurlE.toString() );
    }
  }

  /**
   * This method sets the default classpath for the library based on the setting
   * of the com.tallezo.externalcall.customclasspath property.
   */
  private void setDefaultClassPath() {
    // Each entry is either a directory, which contributes its subdirectories and .jar files but
    // not itself, or a single .jar file. When the property is unset, nothing is added.
    String javadirName = System.getProperty( "com.tallezo.externalcall.customclasspath" );

    if( javadirName == null ) {
      logWrite( "System property maple.javadir is null" );
      return;
    }
    else {
      logWrite( "Value of maple.javadir is: " + javadirName );
    }

    int indx1 = 0;
    int indx2 = 0;

    do {
      indx2 = javadirName.indexOf( System.getProperty( "path.separator" ), indx1 );
      String fn;

      if( indx2 > 0 ) {
        fn = javadirName.substring( indx1, indx2 );
      }
      else {
        fn = javadirName.substring( indx1, javadirName.length() );
      }

      File javadir = new File( fn );

      if( javadir.isDirectory() ) {
        // listFiles returns null on an I/O error, and such a directory is then skipped.
        File[] files = javadir.listFiles();

        if( files != null ) {
          for( int i = 0; i < files.length; ++i ) {
            if( files[i].isDirectory() ||
                files[i].getName().toLowerCase().endsWith( ".jar" ) ) {
              addURL( files[i] );
            }
          }
        }
      }
      else { // If this is not a directory, accept it only as a jar file.
            // The suffix test ignores case, so "LIB.JAR" is accepted.
            if (javadir.getName().toLowerCase().endsWith( ".jar" ))
          addURL( javadir );
      }

      indx1 = indx2 + 1;
    }
    while( indx2 > 0 );

    URL[] uarray = getURLs();
    logWrite( "Default URLs: " + uarray.length );

    for( int i = 0; i < uarray.length; ++i ) {
      logWrite( "URL: " + uarray[i] );
    }
  }

  private void enableLogging( String logfilename ) {
    try {
      _debug = new DataOutputStream( new FileOutputStream( logfilename ) );
    }
    catch( Exception e ) {
      _debug = null;
    }
  }

  /**
   * Writes a line to the debug log, if logging is enabled.
   *
   * @param  msg  the message to write
   */
  private void logWrite( String msg ) {
    // Logging is off while _debug is null, and write errors are ignored, so logging never breaks
    // loading.
    if( _debug == null ) {
      return;
    }

    try {
      _debug.writeBytes( msg + "\n" );
    }
    catch( Exception e ) {}
  }

  /**
   * Every operation discards its input and never throws.
   */
  private class MapleOutputStream extends OutputStream {
    public void close() {
      // Don't do anything
    }
    public void flush() {
      // Don't do anything
    }
    public void write( byte[] a ) {
      // Don't do anything
    }
    public void write( byte[] a, int indx, int len ) {
      // Don't do anything
    }
    public void write( int v ) {
      // Don't do anything
    }
  }
}
