package com.talletia.videoplayer;

/**
 * Callback with no arguments and no result; the implementer decides what it does.
 */
public abstract interface taskCallBack {
	public abstract void callback();
}
