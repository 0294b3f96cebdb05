/**
 * MessageHandler interface: 
 *
 * This interface gives the user access to the WPARAM, LPARAM, 
 * HWND and message parameters which were passed to the hooked
 * window's WndProc. 
 * 
 */



interface MessageHandler {
   /**
    * MessageProc:
    * 
    * Provides a mechanism for monitoring windows messages sent to this
    * WndFrame's hooked WndProc. Called for every message the WndProc receives.
    *
    * @param hwnd int variable that represents the window handle passed into WndProc
    * @param msg  int variable that represents the windows message passed into WndProc
    * @param wParam int variable that represents the wParam passed into WndProc
    * @param lParam int variable that represents the lParam passed into WndProc
    */ 
    void MessageProc(int hwnd, int msg, int wParam, int lParam); 
}
