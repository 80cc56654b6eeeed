/*
 * Checked exception that carries a list of IxvovexMessage entries, either copied from a given list
 * or started empty. Each addMessage overload appends one message, built from a code and text when
 * needed.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IxvovexMessage;
import com.ixvovex.aimmssdk.IxvovexMessageCode;

import java.util.ArrayList;

@SuppressWarnings("serial")
class InternalException extends Exception {

    ArrayList<IxvovexMessage> m_Messages = null;

    public InternalException(ArrayList<IxvovexMessage> am) {
        // The copy keeps later changes to the caller's list out of this exception.
        m_Messages = new ArrayList<IxvovexMessage>(am);
    }

    public InternalException() {
        m_Messages = new ArrayList<IxvovexMessage>();
    }

    public void addMessage(IxvovexMessage mess) {
        m_Messages.add(mess);
    }

    public void addMessage(IxvovexMessageCode code, String mess) {
        m_Messages.add(new IxvovexMessage(code, mess));
    }

    public void addMessage(int code, String mess) {
        m_Messages.add(new IxvovexMessage(code, mess));
    }

}
