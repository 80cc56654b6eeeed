/*
 * Forwards element-name batches and renumbering notices from the generated callback skeleton to
 * the shared LabelElementSpaceData, which does the locking and bookkeeping; dtor drops that
 * reference.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.rapi4jvm.generated.RAPI.ElementSpaceCallBackSkeleton;
import com.ixvovex.rapi4jvm.generated.RAPI.Status;

class LabelElementSpaceCallBack extends ElementSpaceCallBackSkeleton {
	/**
	 * Shared with the label element space; its request number decides which callbacks are still
	 * handled.
	 */
	private LabelElementSpaceData m_Shared;

	public LabelElementSpaceCallBack(LabelElementSpaceData shared) {
		m_Shared = shared;
	}

	void dtor() {
		m_Shared = null;
	}

	@Override
	public void onElementNames(int requestNr, int totalLength, int offset, String[] names, Status status) {
		m_Shared.onElementNames(requestNr, totalLength, offset, names, status);
	}

	@Override
	public void newElementNumbers(int requestNr, int[] nrs, Status status) {
		m_Shared.newElementNumbers(requestNr, nrs, status);
	}
}
