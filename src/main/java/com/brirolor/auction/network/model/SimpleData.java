package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Empty data of answers that only report success or errors.
 */
@JsonObject
public class SimpleData extends BasicData {
}
