package com.dorrerio.mtier;

/**
 * The task that TierCallOut's named threads share: each thread reports that it runs.
 */
public class ThreadCall implements Runnable {

  public void run() {
    System.out.println("Running " + Thread.currentThread().getName());
  }
}
