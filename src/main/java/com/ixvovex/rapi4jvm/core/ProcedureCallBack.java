/*
 * Receives the remote side's procedure notifications and forwards each one, with its run number,
 * to ProcedureShared so a waiting run can wake up.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.rapi4jvm.generated.RAPI.ProcedureCallBackSkeleton;
import com.ixvovex.rapi4jvm.generated.RAPI.Status;

@SuppressWarnings("unused")
class ProcedureCallBack extends ProcedureCallBackSkeleton
{
	private ProcedureShared m_Shared;

	public ProcedureCallBack(ProcedureShared shared)
	{ 
		m_Shared = shared; 
	}
	@Override
	public void onProcedureFinished(int requestNr, int result, Status status) 
	{
		this.m_Shared.finished(requestNr, result, status);
	}
	@Override
	public void onProcedureCancelled(int requestNr)
	{
		this.m_Shared.cancelled(requestNr);
	}
}
