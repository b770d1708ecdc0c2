/*
 * Supplies one shared network error yard with a single TagLogTree that passes on only messages
 * tagged NETWORK_ERROR_LOG, and NetworkError.log as its file name.
 */
package com.brirolor.auction.debug;

import android.content.Context;

public class NetworkErrorFileLumberYard extends AbstractFileLumberYard{

	public static final String TAG = "NETWORK_ERROR_LOG";
	
	private static NetworkErrorFileLumberYard sInstance;
	private TagLogTree tree = null;
	
	public static NetworkErrorFileLumberYard getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new NetworkErrorFileLumberYard(context);
		}
		
		return sInstance;
	}
	
	public NetworkErrorFileLumberYard(Context context) {
		super(context);
	}

	@Override
	public TagLogTree getTree() {
		// Built once, so a listener attached to the tree stays in place.
		if(tree == null){
			tree = new TagLogTree(NetworkErrorFileLumberYard.TAG);
		}
		return tree;
	}

	@Override
	protected String getLogFileName() {
		return "NetworkError.log";
	}

}
