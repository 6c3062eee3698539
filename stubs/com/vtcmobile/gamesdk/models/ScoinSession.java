package com.vtcmobile.gamesdk.models;

/**
 * Stand-in for the VTC Scoin SDK: the signed-in user.
 */
public class ScoinSession {
	public String userId;
	public String accessToken;
	public String userName;
}
