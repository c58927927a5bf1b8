/*
 * Runs a complete request-reply round trip inside one JVM: it starts a non-persistent broker, then
 * starts three listener containers. The "request" queue is answered by UPPER_CASE_SERVICE,
 * "reply.sync" goes to SynclockJmsMsgListener, and "reply.async" goes to a listener that prints
 * each result and counts down a latch. For each argument, it sends one synchronous request, whose
 * returned reply is printed, and one asynchronous request. It then waits for the async replies,
 * shuts the containers down and stops the broker. The broker must be started before any container,
 * because the connection factory only joins an already running broker.
 */
package com.meldavo.jms;

import com.meldavo.jms.async.AbstractJmsMsgListener;
import com.meldavo.jms.async.AsynJmsMsgSender;
import com.meldavo.jms.sync.SynclockJmsMsgListener;
import com.meldavo.jms.sync.SynclockJmsMsgSender;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jms.ConnectionFactory;
import javax.jms.MessageProducer;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.listener.DefaultMessageListenerContainer;
import org.springframework.jms.listener.SessionAwareMessageListener;

/**
 * Example caller: wires the library to ActiveMQ's broker, run in this JVM over vm://, answers each
 * request itself by upper-casing it, and sends one synchronous and one asynchronous request for
 * each command-line argument.
 */
public class Example {

    /** The answering service: sends the upper-cased text to JMSReplyTo with the correlation ID. */
    static final SessionAwareMessageListener<TextMessage> UPPER_CASE_SERVICE = (message, session) -> {
        // If the request has no JMSReplyTo, this body fails, and FailureReportingTest relies on
        // that to make the container report an error.
        TextMessage reply = session.createTextMessage(message.getText().toUpperCase());
        // Copying the correlation ID lets the reply listeners match the reply to the msgId, the
        // random UUID set in request(), of the request it answers.
        reply.setJMSCorrelationID(message.getJMSCorrelationID());
        MessageProducer producer = session.createProducer(message.getJMSReplyTo());
        producer.send(reply);
        // The producer is created for each reply, so it is closed here, once per message.
        producer.close();
    };

    public static void main(String[] args) throws Exception {
        BrokerService broker = startBroker();
        ConnectionFactory connectionFactory = connectionFactory();
        JmsTemplate jmsTemplate = new JmsTemplate(connectionFactory);
        // The latch holds one count per argument, and processResult counts it down once per async
        // reply. With no arguments it starts at zero, so the await below returns at once.
        CountDownLatch asyncReplies = new CountDownLatch(args.length);
        // These queue names must match the reply destinations set on the two senders below, or
        // replies land on a queue nobody listens to.
        List<DefaultMessageListenerContainer> containers = Arrays.asList(
                container(connectionFactory, "request", UPPER_CASE_SERVICE),
                container(connectionFactory, "reply.sync", new SynclockJmsMsgListener()),
                container(connectionFactory, "reply.async", new AbstractJmsMsgListener() {
                    @Override
                    public void processResult(String result) {
                        System.out.println("async reply: " + result);
                        asyncReplies.countDown();
                    }
                }));

        SynclockJmsMsgSender syncSender = new SynclockJmsMsgSender();
        syncSender.setJmsTemplate(jmsTemplate);
        syncSender.setReplyToDestination("reply.sync");
        AsynJmsMsgSender asyncSender = new AsynJmsMsgSender();
        asyncSender.setJmsTemplate(jmsTemplate);
        asyncSender.setReplyToDestination("reply.async");

        for (String word : args) {
            // This call blocks for up to 5000 ms waiting for the reply. If none arrives it prints
            // null, the result RequestReplyTest expects after a timeout.
            System.out.println("sync reply: " + syncSender.sendMessage(request("request", word, 5000)));
            // The read timeout is 0 here because only a synchronous sender waits for a reply; the
            // answer arrives later through processResult.
            asyncSender.sendMessage(request("request", word, 0));
        }
        // The await result is ignored, so missing async replies only delay shutdown by up to 10
        // seconds.
        asyncReplies.await(10, TimeUnit.SECONDS);
        containers.forEach(DefaultMessageListenerContainer::shutdown);
        broker.stop();
    }

    static BrokerService startBroker() throws Exception {
        BrokerService broker = new BrokerService();
        // Nothing is stored on disk and JMX is off, so all queues and messages live only in memory
        // and vanish on stop.
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.start();
        return broker;
    }

    static ActiveMQConnectionFactory connectionFactory() {
        ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory("vm://localhost?create=false");
        // FailureReportingTest expects output from this listener once the broker stops.
        connectionFactory.setExceptionListener(new ConnectionFactoryExceptionListener());
        return connectionFactory;
    }

    static DefaultMessageListenerContainer container(ConnectionFactory connectionFactory, String queue,
            Object listener) {
        DefaultMessageListenerContainer container = new DefaultMessageListenerContainer();
        container.setConnectionFactory(connectionFactory);
        container.setDestinationName(queue);
        container.setMessageListener(listener);
        container.setErrorHandler(new ContainerErrorHandler());
        container.setExceptionListener(new ContainerExceptionListener());
        // Outside a Spring context, afterPropertiesSet must be called by hand to initialise the
        // container before start().
        container.afterPropertiesSet();
        container.start();
        return container;
    }

    static JmsMsgRequest request(String destination, String message, long readTimeout) {
        JmsMsgRequest req = new JmsMsgRequest();
        req.setDestination(destination);
        // A fresh UUID gives every request its own correlation ID, so concurrent replies cannot be
        // confused.
        req.setMsgId(UUID.randomUUID().toString());
        req.setMessage(message);
        req.setReadTimeout(readTimeout);
        return req;
    }
}
