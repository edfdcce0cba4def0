/*
 * A no-argument callback a task invokes to notify its caller.
 */
package com.talletia.videoplayer.data;

public interface TaskCallBack {
	void taskCallback();
}
