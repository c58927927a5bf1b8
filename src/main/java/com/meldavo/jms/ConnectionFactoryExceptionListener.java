/*
 * Logs at error level each JMSException handed to this ExceptionListener, appending the
 * exception's toString to a fixed text; it neither rethrows nor recovers.
 */
package com.meldavo.jms;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionFactoryExceptionListener implements ExceptionListener {

    private static final Logger logger = LoggerFactory.getLogger(ConnectionFactoryExceptionListener.class);

    @Override
    public void onException(JMSException exception) {
        logger.error("something connectionFactory-exception happended: " + exception);
    }

}
