/*
 * A Spring ErrorHandler that logs at error level any Throwable passed to handleError, using its
 * toString, and does not rethrow it.
 */
package com.meldavo.jms;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ErrorHandler;

// Message listener container error handler.
public class ContainerErrorHandler implements ErrorHandler {

    private static final Logger logger = LoggerFactory.getLogger(ContainerErrorHandler.class);

    @Override
    public void handleError(Throwable t) {
        logger.error("something container-error happended: " + t);
    }

}
