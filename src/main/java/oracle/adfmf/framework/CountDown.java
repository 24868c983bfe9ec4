package oracle.adfmf.framework;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A latch opened after count releases; attempt waits for it a limited time.
 */
public class CountDown {
    public CountDown(int count) {
        latch = new CountDownLatch(count);
    }

    public void release() {
        latch.countDown();
    }

    /**
     * @return true when the latch opened within msecs milliseconds
     */
    public boolean attempt(long msecs) throws InterruptedException {
        return latch.await(msecs, TimeUnit.MILLISECONDS);
    }

    private final CountDownLatch latch;
}
