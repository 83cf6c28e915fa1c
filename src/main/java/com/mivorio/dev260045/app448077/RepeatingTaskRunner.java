/*
 * Runs the owner's action and then reposts the owner's tick after delayMillis, so the action
 * repeats until the tick is removed.
 */
package com.mivorio.dev260045.app448077;

final class RepeatingTaskRunner implements Runnable {
	final RepeatingTask owner;
	
	RepeatingTaskRunner(RepeatingTask task)
	{
		owner = task;
	}
	
	@Override
	public final void run() {
        if (owner.action != null) {
        	owner.action.run();
            owner.handler.postDelayed(owner.tick, owner.delayMillis);
        }
	}
	
}
