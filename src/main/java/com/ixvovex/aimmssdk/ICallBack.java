/*
 * Handler that ISession.setCallBack registers to receive lists of IxvovexMessage objects sent by
 * the server.
 */
package com.ixvovex.aimmssdk;

import java.util.ArrayList;

public interface ICallBack
{
	void onMessages(ArrayList<IxvovexMessage> Messages);
}
