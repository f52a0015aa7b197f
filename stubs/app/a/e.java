// Stand-in for the video library's command callback: told of progress, success and failure.
package a;

public interface e {
    /** The command finished with success. */
    void a();

    /** The command failed. */
    void b();

    /** Progress from 0 to 1. */
    void a(float progress);
}
