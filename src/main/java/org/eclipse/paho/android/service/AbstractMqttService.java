/*
 * Abstract Android Service that leaves subclasses to report a status to a client handle, check
 * whether it is online, supply a message store and implement tracing.
 */
package org.eclipse.paho.android.service;

import android.app.Service;
import android.os.Bundle;

public abstract class AbstractMqttService extends Service implements MqttTraceHandler {

	abstract void callbackToActivity(String clientHandle, Status status,
                                     Bundle dataBundle);
	
	abstract boolean isOnline();
	
	abstract MessageStore getMessageStore();

	@Override
	public abstract void traceDebug(String tag, String message);

	@Override
	public abstract void traceError(String tag, String message);
}
