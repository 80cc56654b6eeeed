/*
 * Receives flush callbacks for one SharedMultiDim and can postpone its own deactivation until
 * pending flushes finish. deactivateIfFinished deactivates at once when the shared flush count is
 * zero; otherwise it sets a flag, and the flag is acted on either at the next flushComplete the
 * shared object reports as finished or at onTimeOut.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.rapi4jvm.generated.RAPI.DataCallBackSkeleton;
import com.ixvovex.rapi4jvm.generated.RAPI.Status;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class DataCallBack extends DataCallBackSkeleton {
    private static Logger logger = LoggerFactory.getLogger(DataCallBack.class);

    private boolean   m_DeactivateIfFinished = false;
    private SharedMultiDim m_Shared;

    public DataCallBack(SharedMultiDim shared) {
        m_Shared = shared;
    }

    @Override
    public void flushComplete(int requestNr, Status status) {
        logger.info("{}: flushcomplete(reqnr:{})", m_Shared.m_Name, requestNr);
        if(m_Shared.flushComplete(requestNr, status)) {
           if (m_DeactivateIfFinished) {
               deactivate();
           }
        }
    }

    void onTimeOut() {
        if (m_DeactivateIfFinished) {
            deactivate();
        }
    }

    @Override
    public void onData(int requestNr, int offset, int[] elements, Status status) {
        // Element data is not delivered through this callback; any call fails.
        throw new UnsupportedOperationException("Not supported");
    }

    void deactivateIfFinished() {
        if (m_Shared.m_FlushCount==0) {
            deactivate();
        } else {
            m_DeactivateIfFinished = true;
        }
    }
}
