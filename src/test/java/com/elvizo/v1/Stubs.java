package com.elvizo.v1;

import java.io.File;

/** Waits for the stand-ins of stubs/ that Maven starts before the tests. */
final class Stubs {

	private Stubs() {
	}

	static void awaitReady() throws InterruptedException {
		File ready = new File("target/stubs/ready");
		for (int i = 0; i < 600 && !ready.exists(); i++) {
			Thread.sleep(100);
		}
		if (!ready.exists()) {
			throw new IllegalStateException("stubs/ stand-ins not running");
		}
	}
}
