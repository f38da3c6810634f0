/*
 * Holds a message template and up to two arguments, each a boxed primitive or String. The
 * constructors check arguments through setArg and checkArg and store a marker string for any
 * rejected value. toString fills %1 and %2 in the message with those arguments.
 */
package com.tallezo.externalcall;

import java.io.InvalidObjectException;

public class MapleException extends Exception {
    /**
     * The message is kept here instead of being passed to the Exception constructor, and
     * getMessage returns it.
     */
    private String msg;
    /**
     * Null when the exception is built without arguments, in which case getArgCount reports zero.
     */
    private Object[] args;

    /**
     * Throws for any type outside the boxed primitives, Character and String, such as an array or
     * a Date.
     */
    private void checkArg(Object obj) throws InvalidObjectException {
        if (!(obj instanceof Integer)   &&
            !(obj instanceof Long)      &&
            !(obj instanceof Boolean)   &&
            !(obj instanceof Float)     &&
            !(obj instanceof Double)    &&
            !(obj instanceof Byte)      &&
            !(obj instanceof Short)     &&
            !(obj instanceof String)    &&
            !(obj instanceof Character) ){

            throw new InvalidObjectException(
                    "Unsupport object type for MapleException");
        }
    }

    private void setArg(int indx, Object value) throws InvalidObjectException {
        checkArg(value);
        args[indx] = value;
    }

    /**
     * Shares the other exception's args array instead of copying it.
     */
    public MapleException( MapleException e ) {
        msg = e.msg;
        args = e.args;
    }

    public MapleException( Exception e ) {
        msg = e.getMessage();
        args = null;
    }

    public MapleException( String msg ) {
        this.msg = msg;
        args = null;
    }

    public MapleException( String msg, Object arg ) {
        this.msg = msg;
        args = new Object[1];

        try {
            setArg( 0, arg );
        }
        catch( InvalidObjectException ioE ) {
            // A rejected argument is replaced by this marker, so toString still has text to print
            // in its place.
            args[0] = "<Invalid Object>";
        }
    }

    public MapleException( String msg, Object arg0, Object arg1 ) {
        this.msg = msg;
        args = new Object[2];

        try {
            setArg( 0, arg0 );
        }
        catch( InvalidObjectException ioE ) {
            args[0] = "<Invalid Object>";
        }

        try {
            setArg( 1, arg1 );
        }
        catch( InvalidObjectException ioE ) {
            args[1] = "<Invalid Object>";
        }
    }

    public int getArgCount() {
        return (args == null) ? 0 : args.length;
    }

    public Object getArg( int index ) {
        // Indexes the array directly, so check getArgCount before calling this.
        return args[index];
    }

    public String getMessage() {
        return msg;
    }

    public String toString() {
        if( msg == null ) {
            return "com.tallezo.externalcall.MapleException";
        }

        // For example, msg "bad %1" with args {5} yields the prefix followed by "bad 5".
        StringBuffer msgbuf = new StringBuffer( "com.tallezo.externalcall.MapleException: " );

        if( args == null ) {
            msgbuf.append( msg );
            return msgbuf.toString();
        }

        // Replace %1, %2, ... with the corresponding arguments.
        for( int indx = 0; indx < msg.length(); ++indx ) {
            char c = msg.charAt( indx );

            // A % in the last position has no character after it and is copied as written.
            if( (c == '%') && (indx < (msg.length() - 1)) ) {
                c = msg.charAt( ++indx );

                // Only one digit is read, so %12 becomes argument 1 followed by a literal 2.
                if( Character.isDigit( c ) ) {
                    int arg = Character.digit( c, 10 ) - 1;

                    // %0 maps to index -1, and %3 is out of range when there are two args, so both
                    // are kept as written.
                    if( (args != null) && (arg >= 0) && (arg < args.length) ) {
                        msgbuf.append( args[arg].toString() );
                    }
                    else {
                        msgbuf.append( '%' );
                        msgbuf.append( c );
                    }
                }
            }
            else {
                msgbuf.append( c );
            }
        }

        return msgbuf.toString();
    }

}
