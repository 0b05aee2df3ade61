package com.zalvenix.mahamurtunajay;

/**
 * Time labels and the mapping between track milliseconds and the 0 to 100 seek bar.
 */
public class Utilities {

	/**
	 * Formats milliseconds as "MM:SS", with "H:" in front once the time reaches an hour.
	 */
	public String milliSecondsToTimer(long milliseconds){
		long totalSeconds = milliseconds / 1000;
		long hours = totalSeconds / 3600;
		String timer = String.format("%02d:%02d", (totalSeconds % 3600) / 60, totalSeconds % 60);
		return hours > 0 ? hours + ":" + timer : timer;
	}

	/**
	 * Played part of the track as a percentage from 0 to 100.
	 */
	public double getProgressPercentage(long currentDuration, long totalDuration){
		return currentDuration * 100.0 / totalDuration;
	}

	/**
	 * Milliseconds of the track at a 0 to 100 bar position.
	 */
	public int progressToTimer(int progress, int totalDuration){
		return (int) ((long) progress * totalDuration / 100);
	}
}
