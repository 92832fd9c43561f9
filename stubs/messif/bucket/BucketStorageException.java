// Stand-in for the messif framework's class BucketStorageException.
package messif.bucket;

public class BucketStorageException extends Exception {

    private final String errorCode;

    public BucketStorageException(String errorCode) {
        super(errorCode);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
