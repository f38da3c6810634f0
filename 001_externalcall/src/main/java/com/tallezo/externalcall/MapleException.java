/*
 * Carries an error message with up to two arguments, which are limited to boxed primitives and
 * strings, and renders them into the text in toString. The constructors check each argument and
 * store it, and toString replaces the %N markers in the message with the stored arguments.
 */
package com.tallezo.externalcall;

import java.io.InvalidObjectException;

public class MapleException extends Exception {
    private String msg;
    private Object[] args;

    /**
     * Accepts only wrapper types and String; null fails every instanceof test and is rejected too.
     */
    private void checkArg(Object arg) throws InvalidObjectException {
        if (!((arg instanceof Integer) ||
                (arg instanceof Long) ||
                (arg instanceof Boolean) ||
                (arg instanceof Float) ||
                (arg instanceof Double) ||
                (arg instanceof Byte) ||
                (arg instanceof Short) ||
                (arg instanceof String) ||
                (arg instanceof Character))) {
            throw new InvalidObjectException("Unsupport object type for MapleException");
        }
    }

    private void setArg(int i, Object arg) throws InvalidObjectException {
        checkArg(arg);
        args[i] = arg;
    }

    /**
     * Shares the source's args array rather than copying it.
     */
    public MapleException(MapleException e) {
        msg = e.msg;
        args = e.args;
    }

    public MapleException(Exception e) {
        msg = e.getMessage();
        args = null;
    }

    public MapleException (String msg) {
        this.msg = msg;
        args = null;
    }

    public MapleException (String msg, Object arg0) {
        this.msg = msg;
        args = new Object[1];
        try {
            setArg(0,arg0);
        }
        catch (InvalidObjectException ioE) {
            // Keeps the exception usable: the bad argument is replaced by a placeholder text
            // instead of being thrown out.
            args[0] = "<Invalid Object>";
        }
    }

    public MapleException (String msg, Object arg0, Object arg1) {
        this.msg = msg;
        args = new Object[2];
        try {
            setArg(0,arg0);
        }
        catch (InvalidObjectException ioE) {
            args[0] = "<Invalid Object>";
        }
        try {
            setArg(1,arg1);
        }
        catch (InvalidObjectException ioE) {
            args[1] = "<Invalid Object>";
        }
    }

    public int getArgCount() {
        if (args == null)
            return 0;
        return args.length;
    }

    /**
     * No bounds handling: with no arguments or an index outside 0..getArgCount()-1, the array
     * access fails.
     */
    public Object getArg(int index) {
        return args[index];
    }

    public String getMessage() {
        return msg;
    }

    public String toString() {
        if (msg == null)
            return "com.tallezo.externalcall.MapleException";
        StringBuffer buf = new StringBuffer("com.tallezo.externalcall.MapleException: ");
        if (args == null) {
            buf.append(msg);
            return buf.toString();
        }
        char c;
        for (int i = 0; i < msg.length(); i++) {
            c = msg.charAt(i);
            // A '%' as the last character skips this branch and is kept as is.
            if (c == '%' && i < msg.length()-1) {
                c = msg.charAt(++i);
                if (Character.isDigit(c)) {
                    // Only one digit is read, so "%1" maps to args[0], and "%12" gives args[0]
                    // followed by '2'.
                    int index = Character.digit(c,10) - 1;
                    if (args != null && index >= 0 && index < args.length)
                        buf.append(args[index].toString());
                    else {
                        // Out-of-range markers such as "%0", or "%3" with two arguments, stay in
                        // the text as they are.
                        buf.append('%');
                        buf.append(c);
                    }
                }
            }
            else {
                buf.append(c);
            }
        }
        // For example, the message "bad %1" with an argument of 5 gives
        // "com.tallezo.externalcall.MapleException: bad 5".
        return buf.toString();
    }

}
