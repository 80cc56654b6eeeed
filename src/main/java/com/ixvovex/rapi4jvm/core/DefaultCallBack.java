/*
 * Turns the first error-level message in a batch into an exception.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IxvovexCommunicationException;
import com.ixvovex.aimmssdk.IxvovexException;
import com.ixvovex.aimmssdk.IxvovexInvalidUseException;
import com.ixvovex.aimmssdk.IxvovexLicenseException;
import com.ixvovex.aimmssdk.IxvovexMessage;
import com.ixvovex.aimmssdk.IxvovexRuntimeException;
import com.ixvovex.aimmssdk.ICallBack;

import java.util.ArrayList;

class DefaultCallBack implements ICallBack {
    @Override
    public void onMessages(ArrayList<IxvovexMessage> messages) {
        // An empty batch is an assertion failure when assertions are enabled.
        assert(messages.size()>0);
        int index=0;
        // Messages are checked in order. OK, Info and Warning are skipped. The first message with
        // any other code throws, so messages after it are never examined. For example, a batch of
        // Warning, License and Runtime throws IxvovexLicenseException.
        while (index < messages.size()) {
            IxvovexMessage mess = messages.get(index);
            switch (mess.code) {
                case AM_OK:
                case AM_Info:
                case AM_Warning:
                    break;
                case AM_Runtime:
                    throw new IxvovexRuntimeException(mess.message);
                case AM_InvalidUse:
                    throw new IxvovexInvalidUseException(mess.message);
                case AM_License:
                    throw new IxvovexLicenseException(mess.message);
                case AM_Communication:
                    throw new IxvovexCommunicationException(mess.message);
                default:
                    // Codes without a dedicated exception keep their code in a generic
                    // IxvovexException.
                    throw new IxvovexException(mess.code, mess.message);
            }
            index++;
        }
    }
}
