/*
 * Stand-in for com.install4j.api.launcher.StartupNotification of the install4j
 * launcher API (ej-technologies), which is not served by Maven Central.
 * The real class hands a listener the arguments of a later start of the
 * installed program (e.g. files dropped on the macOS application). Without
 * the install4j launcher there is no such host: the listener is kept but
 * never called.
 */
package com.install4j.api.launcher;

public class StartupNotification {

	/** Receives the parameters of a later start of the program. */
	public interface Listener {
		void startupPerformed(String parameters);
	}

	private static Listener listener = null;

	public static void registerStartupListener(Listener value) {
		listener = value;
	}
}
