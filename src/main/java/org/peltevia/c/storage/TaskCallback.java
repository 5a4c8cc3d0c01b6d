/*
 * Callback for a task's start, its result as an Object, and cancellation.
 */
package org.peltevia.c.storage;

public interface TaskCallback {
	void onStart();
	void onSuccess(Object result);
	void onCancel();
}
