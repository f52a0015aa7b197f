// Stand-in for the video library's command callback: told of progress, success and failure.
package VideoHandle;

public interface OnEditorListener {
    /** The command finished with success. */
    void onSuccess();

    /** The command failed. */
    void onFailure();

    /** Progress from 0 to 1. */
    void onProgress(float progress);
}
