package com.meldavo.jms.sync;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns an asynchronous reply into a synchronous result: on() waits, off() delivers, getData()
 * collects.
 */
public class Switch {

    private static final Logger logger = LoggerFactory.getLogger(Switch.class);

    /**
     * Static and shared by all senders, so ids must be unique among pending waits; a duplicate put
     * replaces the earlier entry.
     */
    private static Map<String, SwitchResult> map = new ConcurrentHashMap<String, SwitchResult>();

    /**
     * 开
     * @return boolean 开成功
     */
    public static boolean on(String id, long timeout, TimeUnit unit) throws InterruptedException {
        return await(id, prepare(id), timeout, unit);
    }

    /**
     * Puts the waiting entry for id before anything is sent, so that an off() that comes before
     * await() is kept.
     */
    public static SwitchResult prepare(String id) {
        SwitchResult switchResult = new SwitchResult(new CountDownLatch(1));
        map.put(id, switchResult);
        return switchResult;
    }

    /**
     * Waits for the off() of the entry that prepare(id) returned.
     * @return boolean 开成功
     */
    public static boolean await(String id, SwitchResult switchResult, long timeout, TimeUnit unit)
            throws InterruptedException {
        if (!switchResult.getCountDownLatch().await(timeout, unit)) {
            // On timeout the entry is dropped, so a late off() returns false and getData() returns
            // null.
            map.remove(id);
            return false;
        }
        return true;
    }

    /**
     * 关
     * @return boolean 关成功
     */
    public static boolean off(String id, String result) {
        SwitchResult switchResult = map.get(id);
        if (null == switchResult) {
            logger.warn("CorrelationID:" + id + "(off)" + "请检查异步转同步开关唯一标示是否有重复发生、已超时或者重复获取异步执行的返回结果。");
            return false;
        }
        switchResult.setResult(result);
        switchResult.getCountDownLatch().countDown();
        return true;
    }

    /**
     * 获取数据
     * @return String 结果
     */
    public static String getData(String id) {
        SwitchResult switchResult = map.get(id);
        if (null == switchResult) {
            logger.warn("CorrelationID:" + id + "(getData)" + "请检查异步转同步开关唯一标示是否有重复发生、已超时或者重复获取异步执行的返回结果。");
            return null;
        }
        String result = switchResult.getResult();
        // Removing here makes the result readable once; a second call logs a warning and returns
        // null.
        map.remove(id);
        return result;
    }

}
