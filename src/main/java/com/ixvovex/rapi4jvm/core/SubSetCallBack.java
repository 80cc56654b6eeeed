/*
 * Passes each received batch of element numbers, with its request number, offset and status, on to
 * the shared element array.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.rapi4jvm.generated.RAPI.Status;

class SubSetCallBack extends LabelRootSetCallBack{

	public SubSetCallBack(SharedElementArray sharedElementArray) {
		super(sharedElementArray);
	}

	public void onData(int requestNr, int offset, int[] elements, Status status){
		m_Shared.onData(requestNr,offset,elements,status);
	}
}
