/*
 * Empty Runnable holding the ThreadBase that subclasses report their results through.
 */
package com.obraro.networks.goldenbluevips188.thread;

public class RunnableBase  implements Runnable {

	protected ThreadBase mThreadBase;

	public RunnableBase( ThreadBase base){
		mThreadBase = base;
	}

    @Override
    public void run() {

    }
}
