package win32;

import com.ms.dll.Callback;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Stand-in for the user32.dll and kernel32.dll exports that the project calls; Windows is not on
 * this machine. win32.Linker binds each of the project's natives to the method of the same name here.
 * Windows are this VM's AWT frames, the clipboard is the desktop's (AWT's system clipboard), and
 * native memory is a map from addresses to blocks, read by com.ms.dll.DllLib.
 */
public class Win32 {
    public static final Map<Integer, byte[]> MEMORY = new ConcurrentHashMap<>();

    private static final int GWL_WNDPROC = -4;
    private static final int WH_GETMESSAGE = 3;
    private static final int CF_TEXT = 1;
    private static final int WM_DRAWCLIPBOARD = 0x308;
    private static final int WM_CHANGECBCHAIN = 0x30D;
    private static final int CLIPBOARD_BLOCK = 0x10000;
    private static final int MSG_BLOCK = 0x20000;
    private static final Charset ANSI = Charset.forName("windows-1252");

    /** Handle n stands for HANDLES.get(n - 1): a frame, a procedure or a hook. */
    private static final List<Object> HANDLES = new ArrayList<>();
    /** The current procedure of each window. */
    private static final Map<Integer, Integer> PROCS = new ConcurrentHashMap<>();
    /** The WH_GETMESSAGE hooks of each thread. */
    private static final Map<Integer, List<Callback>> HOOKS = new ConcurrentHashMap<>();
    /** The head of the clipboard viewer chain. */
    private static volatile int s_viewer;
    private static Integer s_clipboardOwner;
    /** Where the hook now running stands in its thread's chain (event thread only). */
    private static int s_hook;
    private static String s_contents = contents();

    static {
	Toolkit.getDefaultToolkit().addAWTEventListener(e -> input((InputEvent) e),
							AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
	new Timer(100, e -> {
	    String contents = contents();
	    if (!contents.equals(s_contents)) {
		s_contents = contents;
		SendMessage(s_viewer, WM_DRAWCLIPBOARD, 0, 0);
	    }
	}).start();
    }

    public static int FindWindow(String className, String windowName) {
	if ("MSAWT_Comp_Class".equals(className)) {
	    for (Frame frame : Frame.getFrames()) {
		if (frame.isShowing() && frame.getTitle().equals(windowName)) {
		    return window(frame);
		}
	    }
	}
	return 0;
    }

    public static int GetWindowLong(int hwnd, int index) {
	return index == GWL_WNDPROC ? PROCS.getOrDefault(hwnd, 0) : 0;
    }

    public static int SetWindowLong(int hwnd, int index, Callback newProc) {
	if (index != GWL_WNDPROC || !PROCS.containsKey(hwnd)) {
	    return 0;
	}
	return PROCS.put(hwnd, handle(newProc));
    }

    public static int CallWindowProc(int lpPrevWndFunc, int hwnd, int msg, int wParam, int lParam) {
	return call(object(lpPrevWndFunc), hwnd, msg, wParam, lParam);
    }

    /** Runs the window's procedure on the AWT event thread, which owns every window, and waits for it. */
    public static int SendMessage(int hwnd, int msg, int wParam, int lParam) {
	Integer proc = PROCS.get(hwnd);
	if (proc == null) {
	    return 0;
	}
	if (EventQueue.isDispatchThread()) {
	    return CallWindowProc(proc, hwnd, msg, wParam, lParam);
	}
	int[] result = new int[1];
	try {
	    EventQueue.invokeAndWait(() -> result[0] = CallWindowProc(proc, hwnd, msg, wParam, lParam));
	}
	catch (Exception e) {
	    throw new IllegalStateException(e);
	}
	return result[0];
    }

    public static int SetWindowsHookEx(int idHook, Callback lpfn, int hMod, int dwThreadId) {
	if (idHook != WH_GETMESSAGE) {
	    return 0;
	}
	HOOKS.computeIfAbsent(dwThreadId, id -> new CopyOnWriteArrayList<>()).add(0, lpfn);
	return handle(lpfn);
    }

    /** Calls the hook after the one now running, or answers 0 at the chain's end. */
    public static int CallNextHookEx(int hhk, int nCode, int wParam, int lParam) {
	List<Callback> hooks = HOOKS.getOrDefault(GetCurrentThreadId(), List.of());
	return ++s_hook < hooks.size() ? call(hooks.get(s_hook), nCode, wParam, lParam) : 0;
    }

    public static int GetCurrentThreadId() {
	return (int) Thread.currentThread().getId();
    }

    public static int GetCurrentProcessId() {
	return (int) ProcessHandle.current().pid();
    }

    public static int SetClipboardViewer(int hwnd) {
	int next = s_viewer;
	s_viewer = hwnd;
	SendMessage(hwnd, WM_DRAWCLIPBOARD, 0, 0);
	return next;
    }

    public static boolean ChangeClipboardChain(int hWndRemove, int hWndNext) {
	if (hWndRemove == s_viewer) {
	    s_viewer = hWndNext;
	} else {
	    SendMessage(s_viewer, WM_CHANGECBCHAIN, hWndRemove, hWndNext);
	}
	return true;
    }

    public static synchronized boolean OpenClipboard(int hWndNewOwner) {
	if (s_clipboardOwner != null && s_clipboardOwner != hWndNewOwner) {
	    return false;
	}
	s_clipboardOwner = hWndNewOwner;
	return true;
    }

    public static synchronized boolean CloseClipboard() {
	boolean open = s_clipboardOwner != null;
	s_clipboardOwner = null;
	return open;
    }

    public static int GetPriorityClipboardFormat(int[] paFormatPriorityList, int cFormats) {
	if (Toolkit.getDefaultToolkit().getSystemClipboard().getAvailableDataFlavors().length == 0) {
	    return 0;
	}
	for (int i = 0; i < cFormats; i++) {
	    if (paFormatPriorityList[i] == CF_TEXT && text() != null) {
		return CF_TEXT;
	    }
	}
	return -1;
    }

    /** Puts the clipboard's text into the clipboard's one memory block, in ANSI with a closing NUL. */
    public static synchronized int GetClipboardData(int uFormat) {
	String text = text();
	if (s_clipboardOwner == null || uFormat != CF_TEXT || text == null) {
	    return 0;
	}
	MEMORY.put(CLIPBOARD_BLOCK, (text + "\0").getBytes(ANSI));
	return CLIPBOARD_BLOCK;
    }

    /** Blocks are fixed, so a block's handle is its address. */
    public static int GlobalLock(int hMem) {
	return MEMORY.containsKey(hMem) ? hMem : 0;
    }

    public static int GlobalUnlock(int hMem) {
	return 0;
    }

    private static synchronized int handle(Object o) {
	int index = HANDLES.indexOf(o);
	if (index < 0) {
	    HANDLES.add(o);
	    index = HANDLES.size() - 1;
	}
	return index + 1;
    }

    private static synchronized Object object(int handle) {
	return handle > 0 && handle <= HANDLES.size() ? HANDLES.get(handle - 1) : null;
    }

    /** The frame's window handle; a new window starts with its own default procedure. */
    private static int window(Frame frame) {
	int hwnd = handle(frame);
	PROCS.computeIfAbsent(hwnd, h -> handle(new Object()));
	return hwnd;
    }

    /** Calls the procedure's callback method; a default procedure answers 0. */
    private static int call(Object proc, Object... args) {
	if (proc instanceof Callback) {
	    for (Method m : proc.getClass().getMethods()) {
		if (m.getName().equals("callback")) {
		    try {
			m.setAccessible(true);
			return (Integer) m.invoke(proc, args);
		    }
		    catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		    }
		}
	    }
	}
	return 0;
    }

    /**
     * Turns a key or mouse button press or release on a frame into that window's message, retrieved
     * by the event thread: the thread's newest WH_GETMESSAGE hook sees it first, then the window's procedure.
     */
    private static void input(InputEvent e) {
	Component c = e.getComponent();
	while (c != null && !(c instanceof Frame)) {
	    c = c.getParent();
	}
	int id = e.getID();
	int msg = 0;
	int wParam = 0;
	int lParam = 0;
	if (e instanceof KeyEvent && (id == KeyEvent.KEY_PRESSED || id == KeyEvent.KEY_RELEASED)) {
	    msg = id == KeyEvent.KEY_PRESSED ? 0x100 : 0x101;
	    wParam = ((KeyEvent) e).getKeyCode();
	}
	int button = e instanceof MouseEvent ? ((MouseEvent) e).getButton() : 0;
	if (button > 0 && button <= 3 && (id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_RELEASED) && c != null) {
	    // Buttons 1, 2 and 3 (left, middle, right): WM_LBUTTONDOWN, WM_MBUTTONDOWN, WM_RBUTTONDOWN; each UP is one more.
	    msg = new int[] {0x201, 0x207, 0x204}[button - 1] + (id == MouseEvent.MOUSE_RELEASED ? 1 : 0);
	    Point p = SwingUtilities.convertPoint(e.getComponent(), ((MouseEvent) e).getPoint(), c);
	    lParam = p.y << 16 | p.x & 0xFFFF;
	}
	if (msg == 0 || c == null) {
	    return;
	}
	int hwnd = window((Frame) c);
	MEMORY.put(MSG_BLOCK, ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
		   .putInt(hwnd).putInt(msg).putInt(wParam).putInt(lParam).array());
	s_hook = -1;
	CallNextHookEx(0, 0 /*HC_ACTION*/, 1 /*PM_REMOVE*/, MSG_BLOCK);
	CallWindowProc(PROCS.get(hwnd), hwnd, msg, wParam, lParam);
    }

    /** The clipboard's text, or null when it holds none. */
    private static String text() {
	try {
	    return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}
	catch (Exception e) {
	    return null;
	}
    }

    /** What the clipboard holds, to tell when it changes. */
    private static String contents() {
	try {
	    Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
	    return t == null ? "" : Arrays.toString(t.getTransferDataFlavors()) + text();
	}
	catch (IllegalStateException e) {
	    return s_contents;  // busy: taken as no change
	}
    }
}
