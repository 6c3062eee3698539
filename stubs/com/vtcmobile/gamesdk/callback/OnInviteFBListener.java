package com.vtcmobile.gamesdk.callback;

/**
 * Stand-in for the VTC Scoin SDK: answer of a Facebook invite.
 */
public interface OnInviteFBListener {
	public void onSuccess(String requestId, int count);

	public void onError(String error);
}
