package com.melbevik.socket.helper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Used to get a unique port to use across services and tests.<br/>
 * Thread Safe
 */
public class UniqueServerPort{
    private static final UniqueServerPort instance=new UniqueServerPort();

    public static UniqueServerPort getInstance(){return instance;}

    /**
     * The first port handed out is 10000, then 10001, and so on.
     */
    private AtomicInteger port=new AtomicInteger(10000);

    private UniqueServerPort(){}

    public String toString(){ return "UniqueServerPort{}"; }

    /**
     * getAndIncrement gives distinct numbers across threads. Whether the port is actually free is
     * not checked.
     */
    public int getPort(){return port.getAndIncrement();}
}
