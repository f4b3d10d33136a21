/*
 * Constructing an instance starts three named threads that all run one shared ThreadCall object,
 * and returns without waiting for them.
 */
package com.dorrerio.mtier;

public class TierCallOut {

	public TierCallOut() {
		System.out.println("Inside Constructor");
		ThreadCall tc = new ThreadCall();
		Thread t = new Thread(tc, "dorrerio thread");
		Thread t1 = new Thread(tc, "nsecom thread");
		Thread t2 = new Thread(tc, "ddr thread");
		t.start();
		t1.start();
		t2.start();
	}

}
