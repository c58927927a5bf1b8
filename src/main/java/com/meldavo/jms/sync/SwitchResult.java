package com.meldavo.jms.sync;

import java.util.concurrent.CountDownLatch;

/**
 * One waiting id in Switch: the latch that on() waits on and the result that off() delivers.
 */
public class SwitchResult {

    private final CountDownLatch countDownLatch;

    private String               result;

    public SwitchResult(CountDownLatch countDownLatch) {
        this.countDownLatch = countDownLatch;
    }

    public CountDownLatch getCountDownLatch() {
        return countDownLatch;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
