/*
 * Checks that MapleException.toString gives the class name, then the message with each %n replaced
 * by argument n counted from one, and that an exception built from another takes its message.
 */
package com.tallezo.externalcall;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class MapleExceptionTest {

    @Test
    public void toStringPutsTheArgumentsInPlace() {
        // A plain Object is shown as <Invalid Object>; in the next case %0 has no argument and
        // stays as written.
        assertEquals("com.tallezo.externalcall.MapleException: 7 is not in <Invalid Object>",
                     new MapleException("%1 is not in %2", 7, new Object()).toString());
        assertEquals("com.tallezo.externalcall.MapleException: value %0 of 5",
                     new MapleException("value %0 of %1", 5).toString());
    }

    @Test
    public void takesTheMessageOfAnotherException() {
        assertEquals("com.tallezo.externalcall.MapleException: no such file",
                     new MapleException(new java.io.IOException("no such file")).toString());
    }
}
