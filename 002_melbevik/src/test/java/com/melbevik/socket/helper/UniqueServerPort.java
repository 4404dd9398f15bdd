package com.melbevik.socket.helper;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Used to get a unique port to use across services and tests.<br/>
 * Thread Safe
 */
public class UniqueServerPort{
    private static final UniqueServerPort instance=new UniqueServerPort();

    public static UniqueServerPort getInstance(){return instance;}

    private UniqueServerPort(){}

    public String toString(){ return "UniqueServerPort{}"; }

    /**
     * A port the system reports free (bound to port 0, then released), so tests never use a
     * fixed port and test runs side by side do not share ports.
     */
    public int getPort(){
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException("No free port.", e);
        }
    }
}
