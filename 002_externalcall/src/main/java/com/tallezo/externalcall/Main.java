package com.tallezo.externalcall;

/** This class is simply used to start and execute the
 * Java side of external calling (JavaCall) through the
 * MapleConnector, which performs communication using native code.
 */
public class Main {

    /** Starts the Main external calling loop.
     * @param args The arguments used to initialize this program.
     * <ul>
     * <li> <tt> Input Port </tt> </li>
     * <li> <tt> Output Port </tt> </li>
     * <li> <tt> Parent Pid </tt> </li>
     * </ul>
     * @throws RuntimeException if the program is executing with
     * inappropriate arguments.
	 */
    public static void main(String[] args) {
        // Arguments beyond the third are ignored.
        if (args.length < 3) {
            throw new RuntimeException("in port, out port and parent pid expected");
        }
	int parent_pid;
	try {
	    // The parent pid must be a decimal int. The ports are passed on as strings without any
	    // check.
	    parent_pid = Integer.parseInt(args[2]);
	} catch (NumberFormatException e) {
	    throw new RuntimeException ("integer expected for parent pid: " + args[2] + " recieved");
	}
        // This call returns only when the native loop ends.
        MapleConnector.ConnectionLoop(args[0], args[1], parent_pid);
    }

}
