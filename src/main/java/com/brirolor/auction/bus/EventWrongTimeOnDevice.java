/*
 * Carries no data; its type alone is the signal.
 */
package com.brirolor.auction.bus;

public class EventWrongTimeOnDevice {
}
