/**
 * Checked exception replacing an UnsatisfiedLinkError raised by a native call.
 */
class DLLException extends Exception {
    DLLException(String what) {
	super(what);
    }
    DLLException() {
	super("DLL load failure");
    }
}
