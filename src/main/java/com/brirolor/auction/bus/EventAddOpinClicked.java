/*
 * Carries no data; posting an instance signals by type alone.
 */
package com.brirolor.auction.bus;

public class EventAddOpinClicked {
}
