import com.ms.dll.Callback;

/**
 * A hook callback that logs each message and passes it on to the next hook.
 */
class GetMsgProc  extends Callback {

    private static native int CallNextHookEx(int hhk, int nCode, int wParam, int lParam);

    public int callback (
		 int code, int wParam, int lParam
 	     ) { 
		    System.out.println("Message :" +
		       "\n\tCode: " + code + "\n\tWPARAM: " + wParam +
		       "\n\tLPARAM: " + lParam
		       );
		    return CallNextHookEx(0, code, wParam, lParam); // hhk is ignored
    }
}
