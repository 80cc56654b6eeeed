package com.ixvovex.armi.core;

import com.ixvovex.armi.jsonenc.PartialParser;
import com.ixvovex.net4j.IChannelHandler;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * used to do a connection handshake when using RAW or HTTP means
 * This is the best we can to do to emulate a WebSocket handshake with the legacy transport mechanisms that simply
 * do not support a url/command0th line.
 * The Connection handshake messages are sent and received with the following life cycle:
 *
 *                       ACTIVE		                     | PASSIVE
 *  ---------------------------------------------------|---------------------------------------------------
 *   {                                                 |
 *     "armi" : "1.5",                                 |
 *     "request": {                                    | {
 *       "resource":"resourcenameinPath",              |    "armi" : "1.5",
 *       "encoding":["json","crp"]                     |   "error": {
 *     }                                               |     "code": <error code>,
 *   }                                                 |     "message": "error message"
 *       -->                                           | }
 *                                                     |     <--
 *    {                                                | {
 *      "armi" : "1.5",                                |   "armi" : "1.5",
 *      "redirect" : "resourcepath"                    |   "result": {
 *    }                                                |      "encoding": "json"
 *       <--                                           |   }
 *                                                     |       -->
 *   {                                                 |
 *     "armi" : "1.5",                                 |
 *     "request": {                                    | {
 *       "resource":"resourcepath",                    |   "armi" : "1.5",
 *       "encoding":["json","crp"]                     |   "error": {
 *     }                                               |     "code": <error code>,
 *   }                                                 |     "message": "error message"
 *       -->                                           | }
 *                                                     |         <--
 *    {                                                | {
 *      "armi" : "1.5",                                |   "armi" : "1.5",
 *      "result": {                                    |   "result": {
 *         "encoding":"crp"                            |      "encoding": "crp"
 *      }                                              |   }
 *    }                                                | }
 *      <--                                            |             -->
 *	 <no more handshakes, from now on exchange packets>           |
 */

abstract class ConnectionHandshakeBase implements IChannelHandler
{

    private static Logger logger = LoggerFactory.getLogger(ConnectionHandshakeBase.class);

    /**
     * Guards the send buffer and the receive state. Subclasses wait on m_Cond under the same lock.
     */
    protected final Lock m_Lock = new ReentrantLock();
    protected final Condition m_Cond = m_Lock.newCondition();


    private PartialParser m_PartialParser;
    private ByteBuffer m_SendBuffer;
    private byte[] m_bytesRecv;
    private Charset m_utf8CharSet;


    ConnectionHandshakeBase()
    {
        m_PartialParser = new PartialParser();
        m_bytesRecv = new byte[0];
        m_utf8CharSet = StandardCharsets.UTF_8;

    }


    @Override
    public boolean hasDataToWrite(){
        boolean result = false;
        m_Lock.lock();
        try{
            result = (m_SendBuffer!= null)&&(m_SendBuffer.hasRemaining());
        } finally {
            m_Lock.unlock();
        }
        return result;
    }


    /**
     * Determine if a complete json object was received or whether we need to
     * read more information
     * @param	inputChannel	The input channel to read from
     */
    @Override
    public void onRead(ReadableByteChannel inputChannel) throws IOException{

        logger.trace("onRead");

        m_Lock.lock();
        try{
            // At most 512 bytes are read per event. The bytes received so far are carried between
            // events in m_bytesRecv, so a character split between reads stays whole.
            ByteBuffer bb = ByteBuffer.allocate(512);

            int nBytesRecv = inputChannel.read(bb);
            if (nBytesRecv == 0)
            {
                // Nothing available yet; wait for the next read event.
                return;
            }

            if (nBytesRecv == -1)
            {
                // -1 is end of stream, so the peer closed during the handshake.
                throw new ClosedChannelException();
            }
            bb.flip();
            // The parser appends the new bytes to the accumulated ones and reports whether a
            // complete JSON object has arrived.
            AtomicReference<byte[]> bytes = new AtomicReference<>(m_bytesRecv);
            boolean bPacketComplete = m_PartialParser.consumeData(bb,bytes);
            m_bytesRecv = bytes.get();
            if (bPacketComplete)
            {
                JSONObject handshake =null;
                String strRecv = new String(m_bytesRecv, StandardCharsets.UTF_8);
                // The next message starts afresh.
                m_bytesRecv = new byte[0];
                try {
                    handshake = new JSONObject(strRecv);
                } catch(JSONException ex) {
                    logger.warn("onRead: ",ex);
                    // -3 marks a received message that is not valid JSON; no verb handler runs for
                    // it.
                    reportError(-3,"json exception : " + ex.getMessage());
                }
                if (handshake != null) {
                    onCompleteRecv(handshake);
                }



            }
        } finally {
            m_Lock.unlock();
        }
    }

    /**
     * implement to respond to write event, and  send connection handshake message
     * @param outputChannel the output channel to write to
     */
    @Override
    public void onWrite(WritableByteChannel outputChannel) throws IOException{
        logger.trace("onWrite");
        m_Lock.lock();
        try{
            // The write may be partial. The buffer is kept until it is empty, and only then are
            // the buffer cleared and onSendResultComplete called, which also makes hasDataToWrite
            // return false.
            outputChannel.write(m_SendBuffer);
            if (!m_SendBuffer.hasRemaining()) {
                m_SendBuffer = null;
                onSendResultComplete();
            }
        } finally {
            m_Lock.unlock();
        }


    }

    @Override
    public void onClose() {
        logger.trace("onClose");

        m_Lock.lock();
        try {
            // -4 tells the subclass the socket went away before the handshake finished.
            reportError(-4,"socket closed");
        } finally {
            m_Lock.unlock();
        }
    }

    @Override
    public void onError() {
        logger.trace("onError");

        m_Lock.lock();
        try {
            reportError(-4,"socket closed due to error");
        } finally {
            m_Lock.unlock();
        }
    }


    private void reportError(int errorCode,String strMessage) {
        onHandleResult(new ResourceResult(errorCode,strMessage));
    }

    /**
     * Signals that a complete json object was read and a handshake json object
     * was retrieved
     * @param handshake The handshake json object
     */
    private void onCompleteRecv(JSONObject handshake){
        logger.trace("onCompleteRecv");

        String strProtocolVersion = null;
        try {
            // A missing "armi" member reports -6 and leaves the version null, so the check below
            // also reports -7.
            strProtocolVersion = handshake.getString(g_strArmi);
        } catch(JSONException ex) {
            logger.warn("onCompleteRecv:",ex);
            reportError(-6,"member '" +  g_strArmi + "' does not exist or is not a string");
        }
        // The peer must send exactly the same version string; there is no range or compatibility
        // check.
        if ( !g_strProtocolVersion.equals(strProtocolVersion)) {
            reportError(-7,"Versions do not match");
            return;
        }
        // Verbs are tested in this order and only the first one present is handled; a message with
        // none of them gets -6.
        if (handshake.has(g_strError)) {
            JSONObject error = null;
            try {
                error = handshake.getJSONObject(g_strError);
            } catch (JSONException ex) {
                logger.warn("onCompleteRecv:", ex);
                reportError(-6, "member '" + g_strError + "' does not exist or is not an object");
                return;
            }
            handleError(error);
        } else if (handshake.has(g_strRequest)){
            JSONObject request = null;
            try {
                request = handshake.getJSONObject(g_strRequest);
            } catch (JSONException ex) {
                logger.warn("onCompleteRecv:", ex);
                reportError(-6, "member '" + g_strRequest + "' does not exist or is not an object");
                return;
            }
            handleRequest(request);
        } else if (handshake.has(g_strRedirect)) {
            String redirect = null;
            try {
                redirect = handshake.getString(g_strRedirect);
            } catch (JSONException ex) {
                logger.warn("onCompleteRecv:", ex);
                reportError(-6, "member '" + g_strRedirect + "' does not exist or is not a string");
                return;
            }
            handleRedirect(redirect);
        } else if (handshake.has(g_strResult)) {
            JSONObject result = null;
            try {
                result = handshake.getJSONObject(g_strResult);
            } catch (JSONException ex) {
                logger.warn("onCompleteRecv:", ex);
                reportError(-6, "member '" + g_strResult + "' does not exist or is not an object");
                return;
            }
            handleResult(result);
        } else if (handshake.has(g_strProvide)){
            JSONObject provide = null;
            try {
                provide = handshake.getJSONObject(g_strProvide);
            } catch (JSONException ex) {
                logger.warn("onCompleteRecv:", ex);
                reportError(-6, "member '" + g_strProvide + "' does not exist or is not an object");
            }
            handleProvide(provide);
        } else {
            reportError(-6, "received message does not contain a valid verb");
        }
    }

    /**
     * Build and send a Connection request handshake message
     * @param strResource	The resource name to be requested
     * @param listAvailableEncodings    the list of available encodings
     */
    void sendRequest(String strResource,List<String> listAvailableEncodings) {
        logger.trace("sendRequest");
        JSONObject handshake = new JSONObject();
        try {
            JSONObject request = new JSONObject();
            request.put(g_strResource, strResource);
            request.put(g_strEncoding, listAvailableEncodings);
            handshake.put(g_strArmi, g_strProtocolVersion);
            handshake.put(g_strRequest, request);
        } catch( JSONException ex) {
            logger.error("sendRequest:",ex);
            throw new InternalException("sendRequest: ",ex);
        }
        send(handshake);
    }


    /**
     * Send the outcome of a request: the packet encoding to use for subsequent packets,
     * a redirect, or an error
     */
    void sendResult(ResourceResult r){
        JSONObject report = new JSONObject();
        try {
            report.put(g_strArmi,g_strProtocolVersion);
            // 0 sends the chosen encoding, 1 sends a redirect to strData, and any other code sends
            // an error.
            switch ( r.resultCode ) {
                case 0:
                {
                    JSONObject result = new JSONObject();
                    result.put(g_strEncoding,r.strData);
                    report.put(g_strResult, result);

                }
                break;
                case 1:
                {
                    report.put(g_strRedirect,r.strData);
                }
                break;
                default:
                {
                    JSONObject error = new JSONObject();
                    // A nonzero remoteCode takes precedence: remoteCode 42 with resultCode -10
                    // sends code 42, while remoteCode 0 with resultCode -7 sends -7.
                    error.put(g_strCode,(r.remoteCode == 0)?r.resultCode:r.remoteCode);
                    error.put(g_strMessage,r.strData);
                    report.put(g_strError,error);
                }
                break;
            }
        } catch( JSONException ex) {
            logger.error("sendResult:",ex);
            throw new InternalException("sendResult: ",ex);
        }
        send(report);
    }

    /**
     * Set the Send buffer to the produced handshake message
     * @param handshake The json handshake message
     */
    private void send(JSONObject handshake) {
        logger.trace("send");
        String strSendString = handshake.toString();
        // Replaces any buffer not yet fully written.
        m_SendBuffer = ByteBuffer.wrap(strSendString.getBytes(m_utf8CharSet));
    }

    /**
     * Implement to send pending packet
     */
    protected abstract void onSendResultComplete();

    /**
     * Implement to handle a Connection message
     */
    protected abstract void onHandleResult(ResourceResult r);

    /**
     * Implement to handle a Connection request message
     */
    protected abstract void onHandleRequest(String strResource,List<String> listEncoding);

    /**
     * Compared by exact string equality with the peer's "armi" member.
     */
    private static final String g_strProtocolVersion = "1.5";
    private static final String g_strArmi = "armi";
    private static final String g_strRequest = "request";
    private static final String g_strProvide = "provide";
    private static final String g_strResource = "resource";
    private static final String g_strEncoding = "encoding";
    private static final String g_strResult = "result";
    private static final String g_strRedirect = "redirect";
    private static final String g_strError = "error";
    private static final String g_strCode = "code";
    private static final String g_strMessage = "message";

    /**
     * handle incoming error message
     * @param error the error object
     */
    private void handleError(JSONObject error) {
        logger.trace("handleError");

        int errorCode = 0;
        try {
            errorCode = error.getInt(g_strCode);
        } catch (JSONException ex) {
            logger.warn("handleError:", ex);
            // A missing code leaves errorCode at 0 and a missing message leaves null, yet the
            // error is still forwarded as -10.
            reportError( -6, "member '" + g_strCode + "' does not exist or is not an integer" );
        }
        String strErrorMsg = null;
        try {
            strErrorMsg = error.getString(g_strMessage);
        } catch (JSONException ex) {
            logger.warn("handleError:", ex);
            reportError( -6, "member '" + g_strMessage + "' does not exist or is not a string" );
        }
        onHandleResult(new ResourceResult(-10,strErrorMsg,errorCode));
    }

    /**
     * handle incoming request
     * @param request the request input
     */
    private void handleRequest(JSONObject request) {
        logger.trace("handleRequest");
        String strResource = null;
        try {
            strResource = request.getString(g_strResource);
        } catch (JSONException ex) {
            logger.warn("handleRequest:", ex);
            // A missing resource is reported but processing continues with a null name. A missing
            // encoding array stops here.
            reportError( -6, "member '" + g_strResource + "' does not exist or is not a string" );

        }
        JSONArray arrayEncoding = null;
        try {
            arrayEncoding = request.getJSONArray(g_strEncoding);
        } catch (JSONException ex) {
            logger.warn("handleRequest:", ex);
            reportError( -6, "member '" + g_strEncoding + "' does not exist or is not an array" );
            return;
        }
        List<String> listEncoding = new ArrayList<>();
        for( int i = 0 ; i < arrayEncoding.length() ; ++i) {
            String strVal = null;
            try {
                strVal = arrayEncoding.getString(i);
            } catch( JSONException ex) {
                logger.warn("handleRequest:", ex);
                // A non-string item is reported and added as null, so list positions still match
                // the array.
                reportError( -6, "array item " + i +  " is not a string" );
            }
            listEncoding.add(strVal);
        }
        onHandleRequest(strResource,listEncoding);
    }


    /**
     * handle redirect
     * @param strRedirect the resource path to redirect to
     */
    private void handleRedirect(String strRedirect) {
        onHandleResult(new ResourceResult(1,strRedirect));
    }

    /**
     * handle positive outcome
     * @param result the incoming result
     */
    private void handleResult(JSONObject result) {
        logger.trace("handleResult");
        String strEncoding = null;
        try {
            strEncoding = result.getString(g_strEncoding);
        } catch( JSONException ex) {
            logger.warn("handleResult:", ex);
            reportError( -6, "member '" + g_strEncoding + "' does not exist or is not a string" );
            return;
        }
        // 0 marks a successful handshake carrying the agreed encoding.
        onHandleResult(new ResourceResult(0,strEncoding));
    }

    /**
     * provided services are rejected with an error
     */
    void handleProvide(JSONObject provide){
        // Every "provide" message is rejected with -6, whatever it contains.
        reportError( -6, "provided services are no longer supported" );
    }
}
