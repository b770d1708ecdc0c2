/*
 * Final subclass of BusMqttService whose static intent method returns a builder for Intents aimed
 * at this class.
 */
package org.eclipse.paho.android.service;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class BusMqttService_ extends BusMqttService {

	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}

	public static class IntentBuilder_ extends ServiceIntentBuilder<IntentBuilder_> {

		public IntentBuilder_(Context context) {
			// Targets this class, not BusMqttService.
			super(context, BusMqttService_.class);

		}

	}

}
