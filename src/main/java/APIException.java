/**
 * Checked exception thrown when a Windows call returns a failure result.
 */
class APIException extends Exception {
    APIException(String what) {
	super(what);
    }
    APIException() {
	super("API Failed");
    }
}
