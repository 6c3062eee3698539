package com.vtcmobile.gamesdk.callback;

/**
 * Stand-in for the VTC Scoin SDK: answer of a Facebook feed post.
 */
public interface OnPublishFBFeedListener {
	public void onSuccess(String postId);

	public void onError(String error);
}
