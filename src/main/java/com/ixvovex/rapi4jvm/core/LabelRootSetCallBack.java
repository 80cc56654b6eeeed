/*
 * Receives data callbacks for a label root set and passes flush and empty completions to the
 * shared element array; element data is not expected here, and onData only asserts.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.rapi4jvm.generated.RAPI.DataCallBackSkeleton;
import com.ixvovex.rapi4jvm.generated.RAPI.Status;

class LabelRootSetCallBack extends DataCallBackSkeleton {
	protected SharedElementArray m_Shared;

	public LabelRootSetCallBack(SharedElementArray sharedElementArray) {
		m_Shared = sharedElementArray;
	}

	void dtor() throws InternalException {
		m_Shared = null;
	}

	/* Empty/flush request completed. */
	@Override
	public void flushComplete(int requestNr, Status status) {
		m_Shared.flushComplete(requestNr, status);
	}

	@Override
	public void onData(int requestNr, int offset, int[] elements, Status status) {
		assert false;
	}
}
