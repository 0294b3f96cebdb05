import com.ms.ui.AwtUIApplet;
import com.ms.ui.UIBorderLayout;
import com.ms.ui.UIDrawText;
import com.ms.ui.UIScrollViewer;

import java.awt.Dimension;

/** 
 *  Adds a Applet window to the clipboard viewer chain, prints the 
 *  contents of the clipboard to the screen.
 */
public class DirectSample extends AwtUIApplet implements MessageHandler 
 {

   public Clipboard m_cp;
   public int m_oldHwnd;//remember to call closeViewer()!
   int m_hwnd;

   protected final static int WM_DRAWCLIPBOARD = 0x0308;
   protected final static int WM_CHANGECBCHAIN = 0x030D;

   /**
    * MessageHandler implementation:  
    *
    * Handles windows messages sent to this window from its hooked wndProc. 
    * Acts only on WM_DRAWCLIPBOARD and WM_CHANGECBCHAIN messages
    */
   public void MessageProc(int hwnd, int msg, int wParam, int lParam) {
       // A viewer must handle WM_DRAWCLIPBOARD and then forward it, or later viewers in the chain
       // stop being notified.
       if (msg == WM_DRAWCLIPBOARD) { //The clipboard data has changed.  
                                      //Retrieve data from the clipboard

	   try {
	       // The clipboard is opened with this window as owner and closed before the message is
	       // forwarded.
	       m_cp.open(m_hwnd);
	       try {
		   m_text.setText(m_cp.getData());
	       }
	       finally {
		   m_cp.close();
	       }
	       m_view.invalidate();
	   }
	   catch (DLLException e) {
	       System.out.println("DllException: " + e.getMessage());
	   }
	   catch (APIException e) {
	       System.out.println("APIException: " + e.getMessage());
	   }

	   // The message is forwarded whether or not reading succeeded.
	   SendMessage(m_oldHwnd, msg, wParam, lParam);
       }

       if (msg == WM_CHANGECBCHAIN) { 
           // When the next viewer leaves, the one after it (lParam) becomes the next viewer, here
           // and for closeViewer; other chain changes are passed on to the next viewer.
           if (wParam == m_oldHwnd) {
               m_oldHwnd = m_cp.m_oldHwnd = lParam;
           } else {
               SendMessage(m_oldHwnd, msg, wParam, lParam);
           }
       }
   }

    private static native int SendMessage(int hwnd, int msg, int wParam, int lParam);
/**
 * Viewer classes:
 */

//TEXT VIEWER
    UIDrawText m_text; //Text viewer object
    UIScrollViewer m_view; //Text scroll viewer
    public static void main(String argv[]) {
	//Create window container
	WndFrame f = new WndFrame("J/Direct Sample");
	f.setLayout (new UIBorderLayout());
	DirectSample ds = new DirectSample();
	f.add("Center",ds);
	f.resize(new Dimension(320, 200));
	// init builds m_text and m_view, which MessageProc uses.
	ds.init();//initialize it
	f.show();
	try {
	    // hook() finds the window by title, so the window must already exist, hence after show().
	    ds.m_hwnd = f.hook();
	    f.getWndProc().setMessageHandler(ds);
	    // m_cp must exist before setViewer, because joining the chain sends WM_DRAWCLIPBOARD,
	    // which MessageProc handles through m_cp.
	    ds.m_cp = new Clipboard();
	    ds.m_oldHwnd =ds.m_cp.setViewer(ds.m_hwnd);	    
	    // finalize() may never run, so the window also leaves the chain when the program ends.
	    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
		try {
		    ds.m_cp.closeViewer();
		}
		catch (DLLException e) {
		    System.out.println("DLLException: " + e.getMessage());
		}
	    }));
	}
	catch (DLLException e) {
	    System.out.println("DLL Error: " + e.getMessage());
	}
	catch (APIException e) {
	    System.out.println("API error: " + e.getMessage());
	}
    }

    DirectSample() {
    }

    /**
     * Called when this class is garbage collected. Removes the window
     * from the clipboard viewer chain.
     */
    public void finalize() throws Throwable {
	System.out.println("Exiting");

	try {
	    // Leaves the viewer chain by relinking the previous viewer to the next one.
	    m_cp.closeViewer();
	}
	catch (DLLException e) {
	    System.out.println("DLLException: " + e.getMessage());
	}
	super.finalize();
    }
    
    public void init() {
	
	this.setLayout (new UIBorderLayout());
	m_text = new UIDrawText();
	m_view = new UIScrollViewer(m_text);
	add("Center",m_view);
    }
	
}
