// Stand-in for the RxHttp library (not served): upload progress of a request body.
package rxhttp.wrapper.entity;

public class Progress {
    private final int progress;
    private final long currentSize;
    private final long totalSize;

    public Progress(int progress, long currentSize, long totalSize) {
        this.progress = progress;
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }

    /** Percent written, 0-100. */
    public int getProgress() {
        return progress;
    }

    /** Bytes written so far. */
    public long getCurrentSize() {
        return currentSize;
    }

    /** Bytes to write in all; -1 when unknown. */
    public long getTotalSize() {
        return totalSize;
    }
}
