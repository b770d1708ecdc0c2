/*
 * Asks for data to be fetched again from the web: the threads list, the events list, or one
 * thread.
 */
package com.brirolor.auction.bus;

public class EventNeedToWebRequery {
    public boolean requeryThreadsList = false;
    public boolean requeryEventsList = false;
    /**
     * -1 means no thread is named; the boolean-only constructor leaves it at -1.
     */
    public long threadId = -1;

    public EventNeedToWebRequery() {}

    public EventNeedToWebRequery(boolean requeryThreadsList, long threadId){
        this.requeryThreadsList = requeryThreadsList;
        this.threadId = threadId;
    }

    public EventNeedToWebRequery(boolean requeryEventsList){
        this.requeryEventsList = requeryEventsList;
    }

    public EventNeedToWebRequery(long threadId) {
        this.threadId = threadId;
    }
}
