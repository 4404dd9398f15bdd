package com.melbevik.emailmanager.server.base;

import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.emailmanager.server.utils.MiscUtils;

/**
 * Thread that periodically dumps internal lists.
 * The purpose of this thread is simply to throw away any unhandled exceptions
 * from the dump routine and keep the thread alive, otherwise if such an
 * exception is thrown, the thread will die and the lists won't be dumped
 * again.
 **/
public class DumpListsThread extends Thread
{
    /**
     * Standard logging facility.
     */
    private static final SplkLoggerEEM log = new SplkLoggerEEM(DumpListsThread.class);


    private Server emailManager;


    /**
     * Constructor
     */
    public DumpListsThread(Server emailManager)
    {
        super("DumpListsThread");
        this.emailManager = emailManager;
    }


    /**
     * Dump the lists every 10 minutes until interrupted.
     **/
    @Override
    public void run()
    {
        log.callBegin();
        while (true)
        {
            try
            {
                // The first dump runs at once on start, before the first sleep. Only Exception is
                // caught; an Error still ends the thread.
                emailManager.dumpLists();
            }
            catch (Exception e)
            {
                log.stack(e);
            }
            try
            {
                // 1000 * 60 * 10 = 600000 ms.
                MiscUtils.sleep(1000 * 60 * 10); // 10 minutes
            }
            catch (InterruptedException e)
            {
                // The loop ends only through an interrupt during the sleep; there is no other
                // exit.
                log.debug("Got InterruptedException.");
                log.callEnd();
                break;
            }
        }
    }
}
