package com.meldavo.jms.sync;

import com.meldavo.jms.JmsMsgRequest;

import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;

/**
 * Sends a request and blocks until the matching reply arrives or readTimeout milliseconds pass.
 */
public class SynclockJmsMsgSender {

    private static final Logger log = LoggerFactory
            .getLogger(SynclockJmsMsgListener.class);

    private JmsTemplate         jmsTemplate;

    private String              replyToDestination;

    public void setJmsTemplate(JmsTemplate jmsTemplate) {
        this.jmsTemplate = jmsTemplate;
    }

    public void setReplyToDestination(String replyToDestination) {
        this.replyToDestination = replyToDestination;
    }

    public String sendMessage(final JmsMsgRequest req) throws Exception {
        // The waiting entry is put before the send, so that a reply that comes before the wait
        // below begins is kept.
        SwitchResult switchResult = Switch.prepare(req.getMsgId());
        try {
            jmsTemplate.send(req.getDestination(), new MessageCreator() {
                @Override
                public Message createMessage(Session session) throws JMSException {
                    TextMessage textMessage = session.createTextMessage(req
                            .getMessage());
                    // The reply must carry this msgId as its correlation ID for Switch.off to
                    // find the waiting entry.
                    textMessage.setJMSCorrelationID(req.getMsgId());
                    textMessage.setJMSReplyTo(session
                            .createQueue(replyToDestination));
                    return textMessage;
                }
            });
        } catch (RuntimeException e) {
            // A request that was not sent gets no reply: drop its entry.
            Switch.getData(req.getMsgId());
            throw e;
        }
        log.info("Send[{}], ID[{}], Message[{}].", req.getDestination(),
                req.getMsgId(), req.getMessage().toString());

        try {
            // Blocks the calling thread; readTimeout is read as milliseconds.
            if (!Switch.await(req.getMsgId(), switchResult,
                    req.getReadTimeout(), TimeUnit.MILLISECONDS)) {
                log.error("JMS消息应答超时 ID:" + req.getMsgId());
            }
        } catch (InterruptedException e) {
            // After an interrupt the entry is still present; getData below removes it. The flag is
            // set again so that the caller still sees the interrupt.
            log.error("InterruptedException.", e);
            Thread.currentThread().interrupt();
        }
        // Null after a timeout, since await() already removed the entry; after a reply this also
        // removes the entry.
        String result = Switch.getData(req.getMsgId());
        // 业务返回：
        // Receive[{destination}], ID[{correlationID}], Message[{message}].
        log.info("Receive[{}], ID[{}], Message[{}].", replyToDestination,
                req.getMsgId(), result);
        return result;
    }
}
