/*
 * Base for listeners that pass the text of each incoming message to a subclass's processResult.
 * onMessage logs the correlation ID and message, then calls processResult; any JMSException or
 * other Throwable, including one from processResult, is logged and not passed on.
 */
package com.meldavo.jms.async;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractJmsMsgListener implements MessageListener {

    private static final Logger	log	= LoggerFactory
            .getLogger(AbstractJmsMsgListener.class);

    @Override
    public void onMessage(Message message) {
        // The cast is outside the try, so a message that is not a TextMessage throws
        // ClassCastException out of onMessage rather than being logged.
        TextMessage textMessage = (TextMessage) message;
        try {
            log.info("Message: " + message.getJMSCorrelationID());
            log.info("Message: " + message.toString());
            String result = textMessage.getText();
            log.info("onMessage: " + result);
            processResult(result);
        } catch (JMSException e) {
            log.error("JMSException.", e);
        } catch (Throwable e) {
            log.error("Throwable.", e);
        }
    }

    public abstract void processResult(String result);

}
