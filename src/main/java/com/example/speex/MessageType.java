package com.example.speex;

/**
 * Message.what codes; Speex also sends 1 and 4 as bare literals.
 */
public class MessageType {
	public final static int OVER = 0;
	public final static int START = 1;
	public final static int PLAYSTATE = 2;
	public final static int MUSICSTATE = 3;
	public final static int NOPERSSION = 4;
}
