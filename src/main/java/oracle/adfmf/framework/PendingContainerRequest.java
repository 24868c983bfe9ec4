package oracle.adfmf.framework;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A container JavaScript call awaiting its asynchronous answer: the caller blocks until a
 * response handler stores the data and unblocks it, or the wait runs out.
 */
public class PendingContainerRequest {
    public String getId() {
        return id;
    }

    public Class getReturnClass() {
        return returnClass;
    }

    public void setReturnClass(Class returnClass) {
        this.returnClass = returnClass;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean isComplete() {
        return latch.getCount() == 0;
    }

    public void blockThread(long timeout) {
        try {
            latch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void unblockThread() {
        latch.countDown();
    }

    private final String id = UUID.randomUUID().toString();
    private final CountDownLatch latch = new CountDownLatch(1);
    private Class returnClass = Object.class;
    private volatile Object data;
}
