/*
 * Guards one Thread reference with the object's monitor, so reads and the clear to null are seen
 * across threads.
 */
package com.garsazo.labelout.support;

final class ThreadHolder 
{
    private Thread thread;

	final synchronized Thread getThread()
	{
		return thread;
	}

	final synchronized void clearThread()
	{
		this.thread = null;
	}

	ThreadHolder(Thread thread)
	{
		this.thread = thread;
	}
	
}
