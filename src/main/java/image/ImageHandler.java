package image;

/**
 * A job that makes an image of a view over some time: started, then busy until the image is
 * made, and active until its owner completes it.
 */
public interface ImageHandler {
    /** Starts the job after delayMillis. */
    void start(long delayMillis);

    /** True from start until the image is made (or failed). */
    boolean isProcessing();

    /** True from start until {@link #complete()}. */
    boolean isActive();

    /** The owner is done with the job. */
    void complete();
}
