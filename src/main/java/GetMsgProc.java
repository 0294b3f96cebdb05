import com.ms.dll.Callback;

/**
 * A hook callback that only logs each message and always returns 0.
 */
class GetMsgProc  extends Callback {

    public int callback (
		 int code, int wParam, int lParam
 	     ) { 
		    System.out.println("Message :" +
		       "\n\tCode: " + code + "\n\tWPARAM: " + wParam +
		       "\n\tLPARAM: " + lParam
		       );
		    return 0;
    }
}
