/*
 * Replacement window procedure that passes every message to the optional MessageHandler first. It
 * then calls the saved previous procedure, whose return value becomes the result, so the handler
 * cannot change or block it.
 */
import com.ms.dll.Callback;

//intercepts messages from window using callback.
class WindowProc extends Callback {

    MessageHandler m_msgHndlr;
    private static native int CallWindowProc(int lpPrevWndFunc, int hwnd, int msg, int wParam, int lParam);

    int m_oldWndProc;	

    public int callback(int hwnd, int msg, int wParam, int lParam) {
	if ((m_msgHndlr !=null) ) { 
	    m_msgHndlr.MessageProc(hwnd,msg,wParam,lParam);//notify handler of every message
	}
	return CallWindowProc(m_oldWndProc, hwnd, msg, wParam, lParam);
    }

    public WindowProc(int oldWndProc) {
	m_oldWndProc = oldWndProc;
    }

    /**
     * Null is rejected, so a handler, once set, stays non-null.
     */
    public void setMessageHandler(MessageHandler msgHandler) throws NullPointerException {
	if (msgHandler == null) {
	    throw new NullPointerException("Bad MessageHandler");
	}
	m_msgHndlr = msgHandler;
    }
}
