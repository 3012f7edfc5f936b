/*
 * Runs on its own named thread and hands each message queued on the scanner to the scanner, one
 * per pass, doing the periodic checks only when nothing is waiting.
 */
package com.dalronor.sdk.scanner;

class EventQueueThread extends Thread {

	final Scanner scanner;

	public EventQueueThread(Scanner scanner) {
		super("ScannerEventQueueHandler");
		this.scanner = scanner;
	}

	@Override
	public void run() {
		scheduler: while (true) {
			ScannerMessage message = scanner.eventQueue.poll();
			if (message != null) {
				scanner.handleMessage(message);
			} else {
				// queue is empty: run the periodic scanner checks, then idle briefly
				scanner.updateScans();
				scanner.updatePendingExits();
				scanner.updatePhysicalScan();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					// An interrupt, caught at the next sleep, is the only way out of the loop and
					// ends the thread.
					break scheduler;
				}
			}
		}
	}


}
