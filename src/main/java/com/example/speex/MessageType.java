package com.example.speex;

/**
 * Message.what codes that Speex sends to its handler.
 */
public class MessageType {
	public final static int OVER = 0;
	public final static int START = 1;
	public final static int PLAYSTATE = 2;
	public final static int MUSICSTATE = 3;
	public final static int NOPERSSION = 4;
}
