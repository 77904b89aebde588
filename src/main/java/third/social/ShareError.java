package third.social;

/**
 * Failure of a share or login: WeChat's own errCode/errStr, or -1/-2 with a message of ours.
 */
public class ShareError {
    public final int code;
    public final String message;

    public ShareError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ShareError{" + "code=" + code + ", message='" + message + '\'' + '}';
    }
}
