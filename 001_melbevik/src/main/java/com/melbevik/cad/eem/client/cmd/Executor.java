package com.melbevik.cad.eem.client.cmd;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Executor
{
   private static ThreadFactory THREAD_FACTORY = new NamedThreadFactory("EmailAppletExecutor");

   /**
    * One worker thread: executeTask tasks run one at a time in submission order, and a long task
    * delays all that follow.
    */
   private static ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(THREAD_FACTORY);

   public static final void executeTask(Runnable task)
   {
      // The Future is discarded, so an exception thrown by a task is not reported here.
      EXECUTOR.submit(task);
   }

   /**
    * Executes the task asynchronously so that it does not block future tasks submitted by use of the normal
    * {@link #executeTask(Runnable)}.
    * @param task
    *           Task to execute.
    */
   public static final void executeIndependentTask(Runnable task)
   {
      Thread thread = THREAD_FACTORY.newThread(task);
      thread.start();
   }
}
