package lifecycle;

/**
 * Something holding resources that its owner lets go of when it is destroyed.
 */
public interface Releasable {
    void release();
}
