package com.tallezo.externalcall;

/** This class is used to access the native <tt>jniconnect</tt> library.  At the
 * Java level, only the method <tt>ConnectionLoop</tt> is made public;
 * the native method is private.
 */

public class MapleConnector {

    /** Starts the JavaCall loop, where the Java Connector will be listening
     * for communication from the Maple Connector.
     * @param in The input port to accept communication on.
     * @param out The output port to use to communicate back.
     * @param parent_pid The process id of the parent process.
     */
    public static void ConnectionLoop(String in, String out, int parent_pid) {
        // Runs in the calling thread and returns only when the native loop ends.
        start_and_run_connection(in, out, parent_pid);
    }

    /** Starts and runs the connection in native code. */
    private static native void start_and_run_connection(String in, String out, int parent_pid);

    /** Loads the native connection library. */
    static {
        // Runs when the class is initialized. If jniconnect is not on java.library.path, this
        // throws UnsatisfiedLinkError.
        System.loadLibrary("jniconnect");
    }

}
