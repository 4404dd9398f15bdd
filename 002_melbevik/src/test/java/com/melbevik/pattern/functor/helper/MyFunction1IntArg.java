package com.melbevik.pattern.functor.helper;

import com.melbevik.pattern.functor.Function1Arg;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Function with with Int argument to be used to validate FunctorDispatchers.
 * NOTE: Simply sets member variable to passed parameter and marks the bool 'isCalled' as true when 'apply' is called.
 */
public class MyFunction1IntArg implements Function1Arg<Integer> {
    public boolean isCalled;
    public int arg1;
    public BlockingQueue<Integer> queue;
    public boolean isSuccessful;
    public Exception e;
    public int sleepTime;
    public boolean isThrow;

    public MyFunction1IntArg() {
        isCalled = false;  //default
        arg1 = -1;
        // Holds at most 100 values; later offers fail once it is full.
        queue = new ArrayBlockingQueue<Integer>(100);
    }

    /**
     * sleepTime is in milliseconds; zero or negative skips the sleep in apply.
     */
    public MyFunction1IntArg(int sleepTime) {
        this();
        this.sleepTime = sleepTime;
    }

    public MyFunction1IntArg(boolean isThrow) {
        this();
        this.isThrow = isThrow;
    }

    @Override
    public void apply(Integer arg1) {

        // Throws before touching any field, so isCalled stays false.
        if (isThrow) { throw new RuntimeException("MyFunction1IntArg throw");  }

        if (sleepTime>0) { sleepForPeriod(sleepTime); }

        isCalled = true;
        this.arg1 = arg1;
        try {
            // When the queue is full, offer waits 1 ms and then stores false here instead of
            // blocking.
            isSuccessful = queue.offer(arg1, 1, TimeUnit.MILLISECONDS);
        }catch (InterruptedException e) {
            this.e = e;
        }

    }

    protected void sleepForPeriod(int sleepTime) {
        try {
            // An interrupt only ends the sleep early; apply then carries on as usual.
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {}
    }

}
