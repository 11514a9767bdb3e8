/*
 * Shares one cached thread pool across callers. execute hands each Runnable to the pool, which
 * reuses idle threads and creates new ones as needed.
 */
package cn.com.tortalix.ecare.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtils {

  private ThreadPoolUtils() {
  }

  private static ExecutorService service;

  static {
    if (service == null) {
      service = Executors.newCachedThreadPool();
    }
  }

  public static void execute(Runnable command) {
    service.execute(command);
  }
}
