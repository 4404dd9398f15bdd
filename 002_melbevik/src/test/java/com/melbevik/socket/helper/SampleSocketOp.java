/*
 * Operations that the helper threads' run loops switch on; SHUTDOWN ends the loop.
 */
package com.melbevik.socket.helper;

public enum SampleSocketOp{
    /**
     * Only the service helpers handle ACCEPT and WRITE_BUFFER.
     */
    NO_OP,SHUTDOWN,ACCEPT,CONNECT,WRITE_BUFFER,READ_EVENT,WRITE_EVENT;
}
