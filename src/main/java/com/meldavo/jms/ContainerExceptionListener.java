/*
 * Logs at error level each JMSException given to this ExceptionListener, concatenating its
 * toString into the message; no reconnection or rethrow happens here.
 */
package com.meldavo.jms;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContainerExceptionListener implements ExceptionListener {

    private static final Logger logger = LoggerFactory.getLogger(ContainerExceptionListener.class);

    @Override
    public void onException(JMSException exception) {
        logger.error("something container-exception happended: " + exception);
    }

}
