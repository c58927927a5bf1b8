/*
 * Tests both sender styles end to end against one in-memory broker. The broker, factory, template
 * and "request" container are created once in @BeforeAll and shared by every test. Each test adds
 * its own reply container to the static list, and @AfterAll shuts them all down. The last test
 * replaces the real reply path with a listener called directly inside the send, so no reply queue
 * is involved.
 */
package com.meldavo.jms;

import static com.meldavo.jms.Example.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldavo.jms.async.AbstractJmsMsgListener;
import com.meldavo.jms.async.AsynJmsMsgSender;
import com.meldavo.jms.sync.SynclockJmsMsgListener;
import com.meldavo.jms.sync.SynclockJmsMsgSender;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.ConnectionFactory;
import javax.jms.JMSException;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQTextMessage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;
import org.springframework.jms.listener.DefaultMessageListenerContainer;

class RequestReplyTest {

    static BrokerService     broker;

    static ConnectionFactory connectionFactory;

    static JmsTemplate       jmsTemplate;

    static List<DefaultMessageListenerContainer> containers = new ArrayList<>();

    @BeforeAll
    static void startBroker() throws Exception {
        broker = Example.startBroker();
        connectionFactory = Example.connectionFactory();
        jmsTemplate = new JmsTemplate(connectionFactory);
        container("request", Example.UPPER_CASE_SERVICE);
    }

    @AfterAll
    static void stopBroker() throws Exception {
        containers.forEach(DefaultMessageListenerContainer::shutdown);
        broker.stop();
    }

    static void container(String queue, Object listener) {
        containers.add(Example.container(connectionFactory, queue, listener));
    }

    @Test
    void asyncReplyReachesProcessResult() throws Exception {
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        container("reply.async", new AbstractJmsMsgListener() {
            @Override
            public void processResult(String result) {
                results.add(result);
            }
        });
        AsynJmsMsgSender sender = new AsynJmsMsgSender();
        sender.setJmsTemplate(jmsTemplate);
        sender.setReplyToDestination("reply.async");

        // The async sender returns null at once. The upper-cased reply travels through the
        // reply.async container into processResult, and poll returns null after 10 s if it never
        // arrives.
        assertNull(sender.sendMessage(request("request", "hello", 0)));
        assertEquals("HELLO", results.poll(10, TimeUnit.SECONDS));
    }

    @Test
    void syncSenderReturnsTheReplyOrNullAfterReadTimeout() throws Exception {
        container("reply.sync", new SynclockJmsMsgListener());
        SynclockJmsMsgSender sender = new SynclockJmsMsgSender();
        sender.setJmsTemplate(jmsTemplate);
        sender.setReplyToDestination("reply.sync");

        // A 10000 ms read timeout leaves ample room for the round trip through the shared request
        // container.
        assertEquals("HELLO", sender.sendMessage(request("request", "hello", 10000)));
        long start = System.nanoTime();
        // No container listens on "unanswered", so no reply ever comes. The sender must wait out
        // the full 300 ms and return null, and the next line checks that at least 300 ms passed.
        assertNull(sender.sendMessage(request("unanswered", "hello", 300)));
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(300));
    }

    @Test
    void syncReplyThatArrivesBeforeTheSendReturnsIsKept() throws Exception {
        // The request is built first so that the overridden send below can put its msgId on the
        // injected reply.
        JmsMsgRequest req = request("request", "hello", 1000);
        SynclockJmsMsgSender sender = new SynclockJmsMsgSender();
        sender.setJmsTemplate(new JmsTemplate(connectionFactory) {
            @Override
            public void send(String destinationName, MessageCreator messageCreator) {
                // The real send still goes to "request", whose answer is sent to reply.early,
                // where nothing consumes it.
                super.send(destinationName, messageCreator);
                // The reply reaches the listener before send returns to the sender.
                ActiveMQTextMessage reply = new ActiveMQTextMessage();
                try {
                    reply.setJMSCorrelationID(req.getMsgId());
                    reply.setText("HELLO");
                } catch (JMSException e) {
                    throw new IllegalStateException(e);
                }
                // A separate listener instance delivers the reply while the sender is still inside
                // send. The test passes only if the sender's pending wait can be found from
                // outside the instance that sent it.
                new SynclockJmsMsgListener().onMessage(reply);
            }
        });
        // No container is started for "reply.early", so the injected reply is the only one the
        // sender can see.
        sender.setReplyToDestination("reply.early");

        assertEquals("HELLO", sender.sendMessage(req));
    }
}
