/*
 * Callbacks a share request reports to: loading state, then success, failure or cancel.
 */
package third.social;

public interface ShareCallback {
    void setLoading(boolean show);

    void onSuccess();

    void onFailure(ShareError error);

    void onCancel();
}
