/*
 * Integration tests drive the clipboard viewer, window subclassing, the message hook and clipboard
 * locking through the desktop's system clipboard and real AWT frames. They check results by
 * polling component state and by reading captured standard output. Because captureOutput sends all
 * output into the shared buffer OUT, each test resets OUT just before the step whose log it
 * inspects. Among the helpers, startViewer finds the viewer by its frame title, record collects
 * each message a hooked frame receives, and await polls until a condition holds or about five
 * seconds pass.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the project's classes linked to the user32/kernel32 stand-in (the JVM runs with
 * -javaagent:target/directsample.jar), under a display.
 */
public class DirectSampleIT {
    /**
     * Message codes compared against the codes that record collects.
     */
    private static final int WM_DRAWCLIPBOARD = 0x308;
    private static final int WM_CHANGECBCHAIN = 0x30D;
    /**
     * Holds every byte printed since the last reset; all tests share it.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    /** What another program copies when it copies something with no text. */
    private static final Transferable NO_TEXT = new Transferable() {
	public DataFlavor[] getTransferDataFlavors() {
	    return new DataFlavor[0];
	}
	public boolean isDataFlavorSupported(DataFlavor flavor) {
	    return false;
	}
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
	    throw new UnsupportedFlavorException(flavor);
	}
    };

    /**
     * Runs once before any test; each byte still reaches the console while OUT keeps a copy for
     * tests to read.
     */
    @BeforeClass
    public static void captureOutput() {
	PrintStream console = System.out;
	System.setOut(new PrintStream(new OutputStream() {
	    public void write(int b) {
		console.write(b);
		OUT.write(b);
	    }
	}, true));
    }

    @Test
    public void viewerShowsEachCopiedText() throws Throwable {
	DirectSample ds = startViewer();
	Frame frame = (Frame) ds.getParent();
	assertEquals(new Dimension(320, 200), frame.getSize());
	// The text view must sit in the scroll view, which sits in the viewer itself.
	assertSame(ds.m_view, ds.m_text.getParent());
	assertSame(ds, ds.m_view.getParent());

	copy(new StringSelection("first"));
	await(() -> ds.m_text.getText().equals("first"));
	copy(new StringSelection("zweite\nZeile mit ü"));
	await(() -> ds.m_text.getText().equals("zweite\nZeile mit ü"));

	// Reset before the copy so that the match below only sees output caused by copying data with
	// no text.
	OUT.reset();
	copy(NO_TEXT);
	await(() -> OUT.toString().contains("APIException: No data ready"));
	// A failed read leaves the last text shown.
	assertEquals("zweite\nZeile mit ü", ds.m_text.getText());
	// The viewer closed the clipboard although reading it failed.
	Clipboard other = new Clipboard();
	// Opening under another owner succeeds only if nobody still holds the clipboard; a failed open
	// raises APIException, as the last test shows.
	other.open(-1);
	other.close();
	stopViewer(ds);
    }

    @Test
    public void chainPassesMessagesOnUntilViewerLeaves() throws Throwable {
	WndFrame last = new WndFrame("Last viewer");
	last.show();
	last.hook();
	Clipboard lastChain = new Clipboard();
	lastChain.setViewer(last.m_hwnd);
	WndFrame next = new WndFrame("Next viewer");
	next.show();
	List<Integer> messages = record(next);
	Clipboard nextChain = new Clipboard();
	nextChain.setViewer(next.m_hwnd);
	DirectSample ds = startViewer();

	copy(new StringSelection("for the whole chain"));
	// next records this notice only if it was passed along the chain to it.
	await(() -> messages.contains(WM_DRAWCLIPBOARD));
	// The last viewer leaves: the change is passed on to the next viewer, which then has none after it.
	lastChain.closeViewer();
	// Checked without waiting, since the removal notice is expected before closeViewer returns.
	assertTrue(messages.contains(WM_CHANGECBCHAIN));
	nextChain.m_oldHwnd = 0;
	// The next viewer leaves: neither the viewer nor, once it has left too, the chain reaches it.
	nextChain.closeViewer();
	// Cleared so the last assertion proves nothing reached next after it left.
	messages.clear();
	copy(new StringSelection("after the next viewer left"));
	await(() -> ds.m_text.getText().equals("after the next viewer left"));

	OUT.reset();
	stopViewer(ds);
	assertTrue(OUT.toString().contains("Exiting"));
	copy(new StringSelection("after the viewer left"));
	// A fixed wait rather than await, because the check here is that nothing changes.
	Thread.sleep(500);
	assertEquals("after the next viewer left", ds.m_text.getText());
	// Neither copy made after the clear reached next.
	assertEquals(List.of(), messages);
	last.dispose();
	next.dispose();
    }

    @Test
    public void subclassedWindowStillReachesFormerProcedure() throws Throwable {
	WndFrame hidden = new WndFrame("Never shown");
	// The frame was never shown, so no window with that title can be found.
	assertEquals("Could not find window: Never shown", assertThrows(APIException.class, hidden::hook).getMessage());
	// Without a successful hook there is no procedure to return.
	assertThrows(NullPointerException.class, hidden::getWndProc);

	WndFrame frame = new WndFrame("Subclassed");
	frame.show();
	List<Integer> messages = record(frame);
	assertThrows(NullPointerException.class, () -> frame.getWndProc().setMessageHandler(null));

	OUT.reset();
	new FrameListener("Subclassed").hook();
	String log = OUT.toString();
	// (?s) lets .* cross lines. Each logged value must begin with a nonzero hex digit, so none of
	// the three may be 0. The two spaces after "res =" are matched literally.
	assertTrue(log.matches("(?s).*hwnd = [1-9a-f].*wndProc = [1-9a-f].*res =  [1-9a-f].*"));
	pressKey(frame);
	// The key still reaches the recording handler underneath the second hook.
	assertTrue(messages.contains(0x100 /*WM_KEYDOWN*/));
	frame.dispose();
    }

    @Test
    public void messageHookLogsKeyPresses() throws Throwable {
	// Run on the event thread, the same thread that later dispatches the key in pressKey.
	EventQueue.invokeAndWait(() -> {
	    try {
		new MessageProc().open();
	    }
	    catch (java.io.IOException e) {
		throw new IllegalStateException(e);
	    }
	});
	Frame frame = new Frame("Hooked");
	frame.setVisible(true);
	OUT.reset();
	pressKey(frame);
	assertTrue(OUT.toString().contains("Message :\n\tCode: 0"));
	frame.dispose();
    }

    @Test
    public void clipboardHeldByAnotherWindowCannotBeOpened() throws Throwable {
	Clipboard holder = new Clipboard();
	// Holds the clipboard under owner -2, so a fresh Clipboard's open must fail.
	holder.open(-2);
	try {
	    assertEquals("Could not open clipboard", assertThrows(APIException.class, () -> new Clipboard().open()).getMessage());
	}
	finally {
	    // Released in finally so a failed assertion does not leave the clipboard held for later
	    // tests.
	    holder.close();
	}
    }

    private static DirectSample startViewer() {
	DirectSample.main(new String[0]);
	// main does not return the viewer, so it is found among the shown frames by title; the viewer
	// is the frame's first component.
	for (Frame frame : Frame.getFrames()) {
	    if (frame.isShowing() && frame.getTitle().equals("J/Direct Sample")) {
		return (DirectSample) frame.getComponent(0);
	    }
	}
	throw new AssertionError("no J/Direct Sample window");
    }

    private static void stopViewer(DirectSample ds) throws Throwable {
	// Called directly to run the viewer's shutdown before its frame is disposed.
	ds.finalize();
	((Frame) ds.getParent()).dispose();
    }

    /** Hooks the shown frame's window with a handler that records each message. */
    private static List<Integer> record(WndFrame frame) throws Exception {
	// Copy-on-write because the event thread adds messages while the test thread reads and clears
	// the list.
	List<Integer> messages = new CopyOnWriteArrayList<>();
	frame.hook();
	frame.getWndProc().setMessageHandler((hwnd, msg, wParam, lParam) -> messages.add(msg));
	return messages;
    }

    private static void copy(Transferable contents) {
	// With a null owner, the test is not told when other content replaces its own.
	Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, null);
    }

    private static void pressKey(Frame frame) throws Exception {
	// Dispatched on the event thread and waited for, so every hook and handler has run by the time
	// pressKey returns.
	EventQueue.invokeAndWait(() -> frame.dispatchEvent(
	    new KeyEvent(frame, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a')));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
	// At most 100 polls 50 ms apart, about 5 seconds in all; the loop stops early once done holds.
	for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
	    Thread.sleep(50);
	}
	// A final check, so a condition met during the last sleep still passes and a timeout fails
	// here.
	assertTrue(done.getAsBoolean());
    }
}
