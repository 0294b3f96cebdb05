/*
 * Finds a window by class and title, reads its window procedure, and installs a WindowProc that
 * forwards to the old one, printing handles and IDs in hex. The thread and process IDs are only
 * printed. The wrapper is not stored, so no MessageHandler can be attached through this class.
 */
import com.ms.dll.Callback;
import com.ms.ui.AwtUIFrame;

import java.io.IOException;

class FrameListener extends AwtUIFrame {
    
    private static native int SetWindowsHookEx(int idHook, Callback lpfn, int hMod, int dwThreadId);
    private static native int GetCurrentThreadId();
    private static native int GetCurrentProcessId();
    private static native int GetWindowLong(int hwnd, int index);
    private static native int SetWindowLong(int hwnd, int index, Callback newProc);
    private static native int FindWindow(String className, String windowName);

    int m_hwndProc;
    String m_windowName;

    private static final int GWL_WNDPROC = -4;

    public void hook() throws IOException {
	int hwnd;
	int procID;
	int thID;
	int oldWndProc;

	try {
	    hwnd = FindWindow ("MSAWT_Comp_Class",m_windowName);
	    System.out.println("hwnd = "+Integer.toHexString(hwnd));
	
	    
	    // Get this thread's ID and the Process ID of this process
	    thID = GetCurrentThreadId();
	    procID = GetCurrentProcessId();
	    System.out.println("thID = "+Integer.toHexString(thID));
	    System.out.println("procID = "+Integer.toHexString(procID));
	    
	    //get the wndProc for this frame
	    oldWndProc = GetWindowLong(hwnd, GWL_WNDPROC);
	    System.out.println("wndProc = "+Integer.toHexString(oldWndProc));
	    WindowProc wndProc = new WindowProc(oldWndProc);
	    
	    // SetWindowLong returns the previous procedure address; it is printed only.
	    int res = SetWindowLong(hwnd, GWL_WNDPROC, wndProc);
	    System.out.println("res =  "+Integer.toHexString(res));
	}
	catch (java.lang.UnsatisfiedLinkError e) {    
	    System.out.println(e);
	    // A missing native binding surfaces as IOException, so callers catch one checked type.
	    throw new IOException("Unable to load User32.dll");
	}
    }
    FrameListener(String windowName){
	super(windowName);
	// Kept so hook can look the window up by this same title.
	m_windowName = windowName;
    }

}
