package com.meldavo.jms;

/**
 * One request for the senders: the queue it goes to, its msgId (the correlation ID), its text and
 * how many milliseconds a synchronous sender waits for the reply.
 */
public class JmsMsgRequest {

    private String destination;

    private String msgId;

    private String message;

    private long   readTimeout;

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }
}
