/*
 * Computes a randomized wait before retrying a failed request, and the wait grows with the number
 * of failures.
 */
package com.brirolor.auction.network;

import java.util.Random;

public class NetworkRequestSmartRepeater {
	
    public  static final int  BASE_RETRY_TIMEOUT = 5000;
    
    private static final int SECOND = 1000;
	

	private static final int[] MULTIPLICATORS = new int[]{
			 														1,
			 														3,
			 														5,
			 														8,
			 														12
			 												};
    public static final int  RETRY_ADDITIONAL_TIMEOUT_MAX = 5000;
	
	
	/**
	 * attemptFailedCount must be 1 to 4, since count-1 and count both index the five multipliers.
	 * For 1 the result is 3*5000 plus a random value below 1*5000, so 15000 to 19999; for 4 it is
	 * 60000 to 99999.
	 */
	public static long getTimeoutForRetry(int attemptFailedCount){
		
		Random random = new Random();
		
		long time = random.nextInt(MULTIPLICATORS[attemptFailedCount-1] * BASE_RETRY_TIMEOUT ); //прошлый диапазон, смещение на следующий диапазон
		
		time += MULTIPLICATORS[attemptFailedCount] * BASE_RETRY_TIMEOUT;
		
		return time;
	}
	
	
}
