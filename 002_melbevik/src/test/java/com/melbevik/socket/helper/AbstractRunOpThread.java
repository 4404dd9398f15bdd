package com.melbevik.socket.helper;

import com.melbevik.SetupTestEnvironment;

/**
 * A base class that allows an operation to be run in it's own thread.
 * The run method of a subclass implements a loop that waits for opToDo to be
 * set and then does the operation before resetting opToDo.<br/><br/>  This
 * object waits for the operation to complete via an action of a subclass
 * calling the wakeupBlocker method while holding the lock.
 */
public class AbstractRunOpThread extends Thread{
    /**
     *  Name of the property to get time to sleep in milliseconds. If this 
     *  property is not found in the configuration the default will be to 
     *  use the value SLEEP_TIME.
     */
    public static final String CONFIG_SLEEP_TIME="helper.thread.wait";
    /**
     * The number of milliseconds to wait by default between loops in the run 
     * method.
     */
    public static final String SLEEP_TIME="10000";
    /** If an exception is caught it will be stored in this field for inspection. */
    public Exception exceptionCaught;
    /** The operation to be executed when this object opToDo loop is interrupted. */
    public SampleSocketOp opToDo=SampleSocketOp.NO_OP;
    /**
     * Boolean to mark when an operation has been performed. It does not 
     * guarantee that the operation succeeded.
     */
    public boolean hasRunOp=false;
    /** The threads work will be synchronized on this. */
    protected Object lock=new Object();
    
    /** The guard used by the wait and notify logic for each operation. */
    private Object blocker=new Object();
    /**
     * A boolean that is to be respected when implementing a wait, sleep, etc
     * functionality that would otherwise be missed by the invoking thread.
     * This member is guarded by the blocker object.
     */
    private boolean notified=false;
    
    public AbstractRunOpThread(String name){
        // A null name falls back to the class name so the thread always has a readable name.
        super(null==name?"AbstractRunOpThread":name);
    }

    public boolean hasRunOp(){
        return hasRunOp;
    }
        
    public int getTimeToSleep(){
        // A non-numeric property value throws NumberFormatException here. The default of "10000"
        // means the worker checks opToDo every 10 seconds unless it is interrupted.
        return Integer.parseInt(
                SetupTestEnvironment.getProperty(CONFIG_SLEEP_TIME,SLEEP_TIME));
    }
    
    /*
     * TODO: Why not a notify and return style instead?
     */
    public void waitForThreadToStart(int sleepTime){
        try{
            // Polls every 2 ms until the thread is alive or sleepTime ms have passed. It returns
            // quietly on timeout or interrupt, so the caller must check isAlive itself.
            long endTime=System.currentTimeMillis()+sleepTime;
            while(!isAlive() && System.currentTimeMillis()<endTime)
                Thread.sleep(2);
        }catch(InterruptedException ie){}
    }
        
    public void waitForOpToComplete(int sleepTime){
        try{
            synchronized(blocker){
                // The notified flag catches a wakeupBlocker call made before this wait began.
                // Otherwise wait returns after sleepTime ms even with no notify, and a value of 0
                // waits with no limit.
                if(!notified)blocker.wait(sleepTime);
                // Reset so the next operation starts unsignalled.
                notified=false;
            }
        }catch(InterruptedException ie){
        }
    }
        
    public void shutdown(){
        opToDo=SampleSocketOp.SHUTDOWN;
        // The interrupt ends sleepForPeriod early, so the loop sees SHUTDOWN without waiting out
        // the full period.
        interrupt();
    }
        
    public void runOp(SampleSocketOp opToDo){
        synchronized(lock){
            // Clears a signal left by the previous operation so it is not taken as completion of
            // this one.
            notified=false;
            exceptionCaught=null;
            hasRunOp=false;
            this.opToDo=opToDo;
            // Wakes the worker from its sleep so the new opToDo is picked up at once. A thread not
            // yet started is left alone: since Java 14 it would start interrupted, and its first
            // blocking channel call would then fail.
            if(isAlive())interrupt();
        }
    }

    protected void wakeupBlocker(){
        /*
         * TODO: How do we accomplish wait and notify without the spurious wakeup problem?
         */
        synchronized(blocker){
            // The flag is set before notify so a caller that reaches waitForOpToComplete later
            // still sees the completion.
            notified=true;
            blocker.notify();
        }
    }

    protected void sleepForPeriod(int sleepTime){
        // An interrupt ends the sleep early and is deliberately swallowed; runOp and shutdown rely
        // on this to wake the loop.
        try{Thread.sleep(sleepTime);}catch(InterruptedException ie){}
    }
}
