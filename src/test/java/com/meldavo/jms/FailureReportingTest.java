/*
 * Checks that failures from a listener container and from the connection factory reach System.err.
 * The test redirects System.err into an in-memory buffer, starts the same broker, factory and
 * request container as Example, and provokes each failure in turn. It then polls the buffer for
 * the expected text. The finally block restores the real stream and echoes everything captured.
 */
package com.meldavo.jms;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.Test;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.listener.DefaultMessageListenerContainer;

class FailureReportingTest {

    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    @Test
    void containerAndConnectionFactoryFailuresAreLogged() throws Exception {
        PrintStream err = System.err;
        // Auto-flush is on, so each write from a handler is visible in the buffer at once.
        System.setErr(new PrintStream(log, true));
        BrokerService broker = Example.startBroker();
        ActiveMQConnectionFactory connectionFactory = Example.connectionFactory();
        DefaultMessageListenerContainer container = Example.container(connectionFactory, "request",
                Example.UPPER_CASE_SERVICE);
        try {
            // A request without JMSReplyTo makes the answering service fail.
            new JmsTemplate(connectionFactory).convertAndSend("request", "hello");
            assertLogged("something container-error happended");
            // Stopping the broker breaks the container's connection.
            broker.stop();
            // One broker stop is expected to produce both the factory message and the container
            // message, in either order.
            assertLogged("something connectionFactory-exception happended");
            assertLogged("something container-exception happended");
        } finally {
            container.shutdown();
            // Stopping the broker again here also covers the case where an earlier assertion threw
            // before the broker was stopped.
            broker.stop();
            System.setErr(err);
            // The captured output is replayed to the real stderr so it still appears in the test
            // run.
            err.print(log);
        }
    }

    private void assertLogged(String text) throws InterruptedException {
        // This polls at most 100 times at 100 ms each, so it waits about 10 seconds for
        // asynchronous handlers before the assertion decides.
        for (int i = 0; i < 100 && !log.toString().contains(text); i++) {
            Thread.sleep(100);
        }
        assertTrue(log.toString().contains(text), text);
    }
}
