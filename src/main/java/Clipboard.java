import com.ms.dll.DllLib;

/**
 * Wraps the user32 and kernel32 clipboard calls. closeViewer relies on the handles stored by
 * setViewer, so both must be used on the same instance.
 */
class Clipboard {
    protected static native boolean CloseClipboard();
    protected static native int GetClipboardData(int uFormat);
    protected static native int GlobalUnlock(int hMem);
    protected static native boolean ChangeClipboardChain(int hWndRemove, 
							 int hWndNext);
    protected static native int GetPriorityClipboardFormat(int [] paFormatPriorityList, 
							   int cFormats);
    protected static native boolean OpenClipboard(int hWndNewOwner);
    protected static native int GlobalLock(int hMem);
    protected static native int SetClipboardViewer(int hwnd);
    protected static final int CF_TEXT = 1;
    protected int m_hwnd;
    protected int m_oldHwnd;

    /**
     * Calls SetClipboardViewer (user32.dll) to make this window a 
     * member of the clipboard viewer chain.
     */
    public int setViewer(int hwnd) throws DLLException {
	m_hwnd = hwnd;
	try {
	    // The returned handle is the next viewer in the chain; closeViewer passes it back so the
	    // chain stays linked.
	    m_oldHwnd = SetClipboardViewer(m_hwnd);
	    return m_oldHwnd;
	} 
	catch (java.lang.UnsatisfiedLinkError e) {
	    throw new DLLException("Failed to load User32.dll");
	}
    }

    /**
     * Removes this window from the clipboard viewer chain
     * by calling ChangeClipboardChain (user32.dll).
     */   
    public void closeViewer() throws DLLException {
	try {
	    // Before setViewer has run, both handles are still 0.
	    ChangeClipboardChain(m_hwnd,m_oldHwnd);
	}
	catch (java.lang.UnsatisfiedLinkError e) {
	    throw new DLLException("Failed to load USER32.DLL");
	}
    }

    /**
     * Calls OpenClipboard (User32.dll) with win id 0; 
     * Same as open(0);
     */
    public void open() throws DLLException, APIException {
	open(0);
    }

    /**
     * Calls OpenClipboard (User32.dll).
     * @param wId Used as parameter to OpenClipboard();
     */
    public void open(int wId) throws DLLException, APIException{
	try {
	    if (!OpenClipboard(wId)) {
		throw new APIException("Could not open clipboard");
	    }
	}
	catch (java.lang.UnsatisfiedLinkError e) {
	    throw new DLLException("Failed to load User32.dll");
	}
    }

    /**
     * Calls CloseClipboard (User32.dll)
     */
    public void close() {
	CloseClipboard();
    }	

    /**
     * Calls GetClipboardData, GlobalLock (user32.dll, kernel32.dll)
     * @return The contents of the clipboard as a string
     */
    public String getData() throws APIException {
	//Gets text from the already opened clipboard

	int format[] = new int[1];  //use format array for GetPriorityClipboard;
	// With this one-entry list the result is 1 when text is present, 0 for an empty clipboard and
	// -1 when only other formats exist.
	format[0] = Clipboard.CF_TEXT;

	//Check to see if there's too little data.  Must be != NULL OR ERROR
	int available = GetPriorityClipboardFormat(format, format.length);
	if (available == -1 || available == 0) {
	    throw new APIException("No data ready");	
	}
	
	// The clipboard must already be open via open(); this handle belongs to the clipboard and is
	// not freed here.
	int hMem = GetClipboardData(available);

	// The text is copied into a Java String while the memory is locked, so the result stays valid
	// after GlobalUnlock.
	int pMem = GlobalLock(hMem);
	String sResult = DllLib.ptrToStringAnsi(pMem);
	GlobalUnlock(hMem);
	return sResult;
    }	
}
