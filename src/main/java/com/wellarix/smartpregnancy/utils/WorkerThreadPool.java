/*
 * A fixed set of threads share one FIFO task list. execute appends under the list's lock and wakes
 * waiters, and each worker removes the first task and runs it outside the lock. One lazily created
 * instance is kept. shutdown waits until the list is empty, stops the workers and clears the
 * instance, so the next call builds a fresh pool.
 */
package com.wellarix.smartpregnancy.utils;

import java.util.LinkedList;
import java.util.List;

/**
 * 工作线程池
 *
 */
public final class WorkerThreadPool {
	private static WorkerThreadPool instance;
	private static int threadCount = 5;
	private WorkerThread[] threads;
	private List<Runnable> tasks = new LinkedList<Runnable>();
	private WorkerThreadPool(){
		this(5);
	}
	public static WorkerThreadPool getInstance(){
		return getInstanceWithSize(threadCount);
	}
	/**
	 * The size applies only when no instance exists yet; later calls return the existing pool
	 * whatever size they pass.
	 */
	public static WorkerThreadPool getInstanceWithSize(int threadSize){
		if(instance == null){
			instance =	new WorkerThreadPool(threadSize);
		}
		return instance;
	}
	private WorkerThreadPool(int threadSum){
		threadCount = threadSum;
		threads = new WorkerThread[threadCount];
		for(int i = 0;i<threadCount;i++){
			threads[i] = new WorkerThread();
			threads[i].start();
		}
	}
	public void execute(Runnable task){
		synchronized (tasks) {
			tasks.add(task);
			tasks.notifyAll();
		}
	}
	public void shutdown(){
		while(hasPendingTasks()){
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		for(int i = 0 ;i<threadCount;i++){
			threads[i].halt();
			threads[i] = null;
		}
		instance = null;
		tasks.clear();
	}
	private boolean hasPendingTasks(){
		synchronized (tasks) {
			return !tasks.isEmpty();
		}
	}
	private class WorkerThread extends Thread  {

		private volatile boolean running = true;
		public void halt() {running = false;}
		@Override
		public void run() {
			while(running){
				Runnable task = null;
				synchronized (tasks) {
					while(running && tasks.isEmpty()){
						try {
							// The 20 ms timeout makes each waiter re-check running, so halt takes
							// effect without a notify.
							tasks.wait(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if(!tasks.isEmpty()){
						task = tasks.remove(0);
					}
				}
				if(task!=null){
					task.run();
				}
			}
		}
	}
}
