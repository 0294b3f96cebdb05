import com.ms.dll.Callback;

import java.io.IOException;

class MessageProc {

    private static native int SetWindowsHookEx(int idHook, Callback lpfn, int hMod, int dwThreadId);
    private static native int GetCurrentThreadId();

    int m_hwndProc;


    /**
     * Installs a WH_GETMESSAGE hook for the calling thread only, with hMod 0.
     */
    public void open() throws IOException {
	try {
	// Get this thread's ID
	int thID = GetCurrentThreadId();
	System.out.println("thID = "+thID);

	// Set the function and install it into the hook chain (3 = WH_GETMESSAGE)
	int hook = SetWindowsHookEx(3, new GetMsgProc(), 0, thID);
	// A 0 handle means the hook was not installed.
	if (hook ==0){
	    throw new IOException("Unable to hook proc");
	    }
	System.out.println("hook = "+hook);
	
	}
	catch (java.lang.UnsatisfiedLinkError e) {    
	    System.out.println(e);
	    throw new IOException("Unable to load User32.dll");
	}	
    }
}
