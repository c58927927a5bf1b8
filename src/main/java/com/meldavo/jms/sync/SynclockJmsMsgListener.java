/*
 * Receives replies for the synchronous sender: onMessage passes each message's correlation ID and
 * text to Switch.off, which stores the text for that ID and releases the thread waiting on it.
 */
package com.meldavo.jms.sync;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SynclockJmsMsgListener implements MessageListener {

    private static final Logger log = LoggerFactory
            .getLogger(SynclockJmsMsgListener.class);

    @Override
    public void onMessage(Message message) {
        TextMessage textMessage = (TextMessage) message;
        try {
            // off returns false when no entry waits under this ID, for example after the sender's
            // await timed out and removed it; the late reply is then only logged.
            if (!Switch.off(message.getJMSCorrelationID(),
                    textMessage.getText())) {
                String result = textMessage.getText();
                log.info("Receive(Timeout)[{}], ID[{}], Message[{}].",
                        message.getJMSReplyTo(), message.getJMSCorrelationID(),
                        result);
            }
        } catch (JMSException e) {
            log.error("JMSException.", e);
        } catch (Throwable e) {
            log.error("Throwable.", e);
        }
    }

}
