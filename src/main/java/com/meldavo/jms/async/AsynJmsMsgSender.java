/*
 * Sends a request's text to its destination through a JmsTemplate without waiting for an answer.
 * The message carries the request's msgId as correlation ID and a reply queue named by
 * replyToDestination, so a listener on that queue can match the reply. Both setters must have been
 * called before sendMessage.
 */
package com.meldavo.jms.async;

import com.meldavo.jms.JmsMsgRequest;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;

public class AsynJmsMsgSender {

    private static final Logger log = LoggerFactory
            .getLogger(AsynJmsMsgSender.class);

    private JmsTemplate         jmsTemplate;

    private String              replyToDestination;

    public void setJmsTemplate(JmsTemplate jmsTemplate) {
        this.jmsTemplate = jmsTemplate;
    }

    public void setReplyToDestination(String replyToDestination) {
        this.replyToDestination = replyToDestination;
    }

    public String sendMessage(final JmsMsgRequest req) throws Exception {

        jmsTemplate.send(req.getDestination(), new MessageCreator() {
            @Override
            public Message createMessage(Session session) throws JMSException {
                TextMessage textMessage = session.createTextMessage(req.getMessage());
                textMessage.setJMSCorrelationID(req.getMsgId());
                // The queue is created from the name on each send, within the template's session.
                textMessage.setJMSReplyTo(session.createQueue(replyToDestination));
                return textMessage;
            }
        });
        log.info("Send[{}], ID[{}], Message[{}].", req.getDestination(),
                req.getMsgId(), req.getMessage().toString());
        // Always null: the reply comes later on the reply queue and is not awaited here.
        return null;
    }
}
