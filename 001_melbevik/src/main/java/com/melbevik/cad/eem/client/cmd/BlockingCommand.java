/*
 * Runs a command body once and holds follow-up tasks until it finishes. schedule queues a task
 * while the command is incomplete, and submits it straight to Executor once the command is
 * complete. run marks the command complete and releases the held tasks even if execute throws.
 * Every state change happens under the instance lock.
 */
package com.melbevik.cad.eem.client.cmd;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;

import java.util.Deque;
import java.util.LinkedList;

public abstract class BlockingCommand implements Runnable
{
   private static final SplkLoggerEemUi log = new SplkLoggerEemUi(BlockingCommand.class);
   public enum Status
   {
      incomplete, complete
   };
   
   private Deque<Runnable> pending = new LinkedList<Runnable>();

   private Status status = Status.incomplete;

   public abstract void execute();

   @Override
   public void run()
   {
      try
      {
         log.callBegin();
         execute();
      }
      finally
      {
         // Setting complete and draining under the same lock as schedule means a concurrent
         // schedule either queues its task before the drain or sees complete and submits it
         // directly, so no task is lost.
         synchronized (this)
         {
            status = Status.complete;
            postRun();
         }
         log.callEnd();
      }
   }

   protected void postRun()
   {      
      log.callBegin();
      synchronized (this)
      {
         // Held tasks are submitted in insertion order and stay in the deque afterwards. postRun
         // is only called once, from run.
         for (Runnable task : pending)
         {
            log.trace("Executing deferred task");
            Executor.executeTask(task);
         }
      }
      log.callEnd();
   }
   /**
    * Removes all instances of this task, which may potentially be scheduled multiple times
    * @param inputTask
    *           task to check for duplicates of to remove
    */
   public void removeAllTaskInstances(Runnable inputTask)
   {
      log.callBegin("Begin. inputTask: %s", inputTask.getClass().getName());
      
      synchronized(this)
      {
         log.trace("task deque size before: %d",pending.size());
         Deque <Runnable> inputCollection = new LinkedList<Runnable>();
         inputCollection.add(inputTask);
         // removeAll with a one-element collection drops every entry equal to inputTask, so
         // repeated schedulings of the same task all go. A null inputTask fails on getClass before
         // the lock is taken.
         pending.removeAll(inputCollection);
         log.trace("task deque size after: %d",pending.size());
      }
      
      log.callEnd();
   }

   public void schedule(Runnable task)
   {
      synchronized (this)
      {
         log.callBegin("Begin. Task Name: %s", task.getClass().getName());
         if (status.equals(Status.complete))
         {
            log.trace("executing task");
            Executor.executeTask(task);
         }
         else
         {
            log.trace("scheduling task");
            pending.add(task);
         }
         log.callEnd();
      }
   }
}
