/*
 * Keeps one network yard whose single TagLogTree forwards only messages tagged NETWORK_LOG, with
 * Network.log as its file name.
 */
package com.brirolor.auction.debug;

import android.content.Context;

public class NetworkFileLumberYard extends AbstractFileLumberYard{

	public static final String TAG = "NETWORK_LOG";
	
	private static NetworkFileLumberYard sInstance;
	private TagLogTree tree = null;
	
	public static NetworkFileLumberYard getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new NetworkFileLumberYard(context);
		}
		
		return sInstance;
	}
	
	/**
	 * Private, so getInstance is the only way to obtain this yard.
	 */
	private NetworkFileLumberYard(Context context) {
		super(context, 50);
	}

	@Override
	public TagLogTree getTree() {
		if(tree == null){
			tree = new TagLogTree(NetworkFileLumberYard.TAG);
		}
		return tree;
	}

	@Override
	protected String getLogFileName() {
		return "Network.log";
	}

}
