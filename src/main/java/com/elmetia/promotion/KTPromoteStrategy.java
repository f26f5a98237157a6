package com.elmetia.promotion;

/** A rule a position applies when it shows its units. */
public class KTPromoteStrategy {
	/** Closes the shown position after a number of seconds. */
	public static class DelayClose extends KTPromoteStrategy {
		/**
		 * Zero or less closes the window on the countdown's first tick.
		 */
		public int timeAsSeconds;
	}
}
