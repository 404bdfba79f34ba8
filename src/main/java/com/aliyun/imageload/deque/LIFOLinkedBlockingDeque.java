package com.aliyun.imageload.deque;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * A task queue that hands out the newest entry first.
 */
public class LIFOLinkedBlockingDeque<T> extends LinkedBlockingDeque<T> {

    @Override
    public boolean offer(T e) {
        return super.offerFirst(e);
    }

    @Override
    public T remove() {
        return super.removeFirst();
    }
}
