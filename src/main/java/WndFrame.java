import com.ms.dll.Callback;
import com.ms.ui.AwtUIFrame;

class WndFrame extends  AwtUIFrame {
 
    int m_hwnd;
    WindowProc m_wndProc;

    private static native int SetWindowLong(int hwnd, int index, Callback newProc);
    private static native int GetWindowLong(int hwnd, int index);
    private static native int FindWindow(String className, String windowName);

    private static final int GWL_WNDPROC = -4;

    WndFrame(String windowName) {
	super(windowName);
	m_windowName = windowName;
    }

    String m_windowName;
    /**
     * Subclasses this frame's window: finds it by title, saves the old procedure, installs a
     * WindowProc and returns the handle. The window must already exist.
     */
    public synchronized int hook() throws DLLException, APIException {
	int wndProc;
	
	try {
		m_hwnd = FindWindow ("MSAWT_Comp_Class",m_windowName);
		if (m_hwnd == 0) {
		    throw new APIException("Could not find window: " + m_windowName);
		}
		
		//get the wndProc for this frame
		wndProc = GetWindowLong(m_hwnd, GWL_WNDPROC);
		if (wndProc == 0) {
		    throw new APIException("Could not get windowProc for: " + m_windowName);
		}
		
		//create a new windowProc
		m_wndProc = new WindowProc(wndProc); 
		
		//Force this window to use the new wndProc 
		if (SetWindowLong(m_hwnd, GWL_WNDPROC, m_wndProc) == 0) {
 		    // SetWindowLong returns the replaced procedure, so a 0 return is taken as failure.
 		    throw new APIException("Unable to set new WindowProc");
		}
	
	}
	catch (java.lang.UnsatisfiedLinkError e) {    
            throw new DLLException("Unable to load User32.dll");
	}
	return m_hwnd;
    }

    /**
     * Returns the WindowProc object so a message 
     * listener can be set by the user
     */
    public synchronized WindowProc getWndProc() throws NullPointerException { 
	// hook() must have succeeded before a handler can be attached.
	if (m_wndProc == null) {
	    throw new NullPointerException("WindProc not initialized");
	}
	return m_wndProc;
    }
}
