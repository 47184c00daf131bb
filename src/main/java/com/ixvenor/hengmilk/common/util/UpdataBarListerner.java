/*
 * Callback pair reporting progress as size against totalSize, and errors by message id.
 */
package com.ixvenor.hengmilk.common.util;

public interface UpdataBarListerner {
	void onUpdate(int size, int totalSize);
	void onError(int msgId, int totalSize);
}
