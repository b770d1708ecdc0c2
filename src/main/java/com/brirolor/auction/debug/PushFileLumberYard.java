/*
 * Keeps one push message yard whose single TagLogTree forwards only messages tagged GCM_PUSH_LOG,
 * with PushMessages.log as its file name.
 */
package com.brirolor.auction.debug;

import android.content.Context;

public class PushFileLumberYard extends AbstractFileLumberYard{

	public static final String TAG = "GCM_PUSH_LOG";
	
	private static PushFileLumberYard sInstance;
	private TagLogTree tree;
	
	/**
	 * Built on the first call with that call's context; later calls reuse it.
	 */
	public static PushFileLumberYard getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushFileLumberYard(context);
		}
		
		return sInstance;
	}
	
	public PushFileLumberYard(Context context) {
		super(context);
	}

	@Override
	public TagLogTree getTree() {
		if(tree == null){
			tree = new TagLogTree(PushFileLumberYard.TAG);
		}
		return tree;
	}

	@Override
	protected String getLogFileName() {
		return "PushMessages.log";
	}

}
