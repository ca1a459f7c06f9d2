/*
 * Drives SoftKbdImpl with this test as its KeyEventHandler: each callback appends a line to log,
 * and init, pressed and released pass state back to the keyboard as a handler must. show() runs
 * before each test to initialize the keyboard, take its dialog and wait for the key image, and
 * close() disposes the owner frame afterwards. The helpers find a key's pixels from the handler's
 * layout at 17 pixels per grid unit, paint the keyboard into an image to read colours, or feed it
 * mouse and key events directly.
 */
package nn.pp.rcsoftkbd;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;

import nn.pp.rckbd.KbdFactory;
import nn.pp.rckbd.KbdLayout;
import nn.pp.rckbd.KeyDef;
import nn.pp.rckbd.KeyEventHandler;
import nn.pp.rckbd.SoftKbd;

/**
 * Tests of what the soft keyboard does, with this test as its caller and KeyEventHandler.
 * They run on the AWT event thread, as a caller's code does, so that painting
 * takes turns with them.
 */
@ExtendWith(SoftKbdImplTest.OnEventThread.class)
class SoftKbdImplTest implements KeyEventHandler {

  static class OnEventThread implements InvocationInterceptor {
    public void interceptBeforeEachMethod(Invocation<Void> call, ReflectiveInvocationContext<Method> c, ExtensionContext e) throws Throwable {
      onEventThread(call);
    }

    public void interceptTestMethod(Invocation<Void> call, ReflectiveInvocationContext<Method> c, ExtensionContext e) throws Throwable {
      onEventThread(call);
    }

    private static void onEventThread(Invocation<Void> call) throws Throwable {
      Throwable[] thrown = new Throwable[1];
      // The failure is caught inside the runnable and rethrown on the JUnit thread, so an
      // assertion error fails the test as itself.
      EventQueue.invokeAndWait(() -> {
        try { call.proceed(); } catch (Throwable t) { thrown[0] = t; }
      });
      if (thrown[0] != null) throw thrown[0];
    }
  }

  private KbdLayout layout = KbdFactory.getInstance().getKbdLayout("pc");
  private SoftKbd softkbd;
  private Vector log = new Vector();
  private Frame frame = new Frame();
  private SoftKbdImpl kbd = new SoftKbdImpl();
  private Dialog dialog;

  @BeforeEach
  void show() throws InterruptedException {
    kbd.init(this, Locale.ENGLISH, "Test");
    dialog = (Dialog)kbd.getAsWindow(frame);
    // the key image is loaded before the test, so its loading repaints nothing during it
    MediaTracker tracker = new MediaTracker(kbd);
    tracker.addImage(((KbdMapping)KbdFactory.getInstance().getKbdMapping("pc", Locale.ENGLISH)).getKeyImg(KeyDef.SHORTNOP), 0);
    tracker.waitForAll();
  }

  @AfterEach
  void close() {
    frame.dispose();
  }

  @Test
  void showsTheKeysOfTheHandlersLayout() {
    // The pc layout is 30 units wide (thirteen 2-unit keys plus the 4-unit Backspace) and five
    // 2-unit rows high, so 510 by 170 pixels.
    assertEquals(new Dimension(30 * 17, 10 * 17), kbd.getPreferredSize());
    BufferedImage img = paint();
    Point a = where(30);
    boolean caption = false;
    // A black pixel within 30 by 30 pixels of the inner corner of the a key counts as a drawn
    // caption.
    for (int x = a.x; x < a.x + 30; x++)
      for (int y = a.y; y < a.y + 30; y++) caption |= img.getRGB(x, y) == Color.black.getRGB();
    assertTrue(caption);
    Point backspace = where(14);   // 4 by 2 units, its picture white in the middle
    assertEquals(Color.white.getRGB(), img.getRGB(backspace.x + 31, backspace.y + 14));
  }

  @Test
  void showsItselfInADialogHiddenOnClose() {
    assertSame(kbd, dialog.getComponent(0));
    assertEquals("Test " + Locale.ENGLISH.getDisplayName() + " pc", dialog.getTitle());
    dialog.setVisible(true);
    dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
    assertFalse(dialog.isVisible());
  }

  @Test
  void typesWithTheMouse() {
    int normal = color(16);
    // Moving onto key 16 (q) gives it the over colour while its neighbour 17 keeps the normal one.
    mouse(MouseEvent.MOUSE_MOVED, 16);
    int over = color(16);
    assertNotEquals(normal, over);
    assertEquals(normal, color(17));
    // Pressing gives the pressed colour; releasing returns to over, not normal, as the mouse is
    // still on the key.
    mouse(MouseEvent.MOUSE_PRESSED, 16);
    int pressed = color(16);
    assertNotEquals(over, pressed);
    mouse(MouseEvent.MOUSE_RELEASED, 16);
    assertEquals(over, color(16));
    mouse(MouseEvent.MOUSE_PRESSED, 16);
    mouse(MouseEvent.MOUSE_DRAGGED, 17);    // out of the pressed key: released
    assertEquals(normal, color(16));
    assertEquals(over, color(17));
    // Source 1 is KeyEventHandler.SOFTKEYBOARD; the drag off the key sends the second release.
    assertEquals("[pressed 16 1, released 16 1, pressed 16 1, released 16 1]", log.toString());
  }

  @Test
  void flipsPagesWithThePageKey() {
    int h = color(35);
    // The page key sits at x 28, y 8 on both pages, so where(-2), which finds the page 0
    // definition, hits it either way.
    click(-2);
    assertNotEquals(h, color(35));   // no key there on page 1
    click(35);                        // nor is one hit
    click(59);                        // F1
    click(-2);
    assertEquals(h, color(35));
    click(35);
    Vector defs = new Vector();       // one page only, with a page key
    defs.addElement(new KeyDef(-2, 0, 0, 2, 2, 0));
    defs.addElement(new KeyDef(30, 2, 0, 2, 2, 0));
    // Calling init as the keyboard would replaces the layout, logs it and hands it to
    // setLayout(KbdLayout).
    init(new KbdLayout("one page", defs));
    click(-2);
    click(30);                        // still on page 0
    // The page key never reaches pressed or released, and the click at 35 on page 1 logs nothing.
    assertEquals("[pressed 59 1, released 59 1, pressed 35 1, released 35 1, init one page, pressed 30 1, released 30 1]", log.toString());
  }

  @Test
  void typesOnTheHardwareKeyboard() {
    // VK_A maps through the English translator to key 30, logged with id 401,
    // KeyEvent.KEY_PRESSED; VK_F13 has no entry, so it is left unconsumed.
    KeyEvent a = key(KeyEvent.VK_A);
    KeyEvent unknown = key(KeyEvent.VK_F13);
    assertTrue(a.isConsumed());
    assertFalse(unknown.isConsumed());
    kbd.setMapping(Locale.GERMAN);   // Y and Z trade places
    // The language switch resets the modifiers, and VK_Z now gives 21 where English gives 44.
    key(KeyEvent.VK_Z);
    assertEquals("[hard 30 401, reset, hard 21 401]", log.toString());
  }

  @Test
  void switchesLayout() {
    int wide = dialog.getWidth();
    // numpad is 8 units wide and 10 high, 136 by 170 pixels, and the dialog shrinks to fit.
    kbd.setLayout("numpad");
    assertEquals(new Dimension(8 * 17, 10 * 17), kbd.getPreferredSize());
    assertTrue(dialog.getWidth() < wide);
    assertEquals("Test " + Locale.ENGLISH.getDisplayName() + " numpad", dialog.getTitle());
    // Choosing the layout already shown calls no init, so the log holds one entry per actual
    // change.
    kbd.setLayout("numpad");
    kbd.setLayout("pc");
    assertEquals(new Dimension(30 * 17, 10 * 17), kbd.getPreferredSize());
    assertEquals("[init numpad, init pc]", log.toString());
  }

  @Test
  void switchesLanguage() {
    // Key 21 is y in English but z in German.
    int[] y = face(21);
    kbd.changeModifier(Short.valueOf((short)42));
    kbd.setMapping(Locale.GERMAN);
    assertFalse(Arrays.equals(y, face(21)));
    assertEquals("Test " + Locale.GERMAN.getDisplayName() + " pc", dialog.getTitle());
    kbd.setMapping(Locale.FRENCH);    // no French mapping: English, modifiers reset
    // The French fallback reset the modifiers, so 21 shows the plain English y again.
    assertArrayEquals(y, face(21));
    assertEquals("Test " + Locale.ENGLISH.getDisplayName() + " pc", dialog.getTitle());
    kbd.setMapping(Locale.ENGLISH);   // the same mapping: no reset
    // English after the French fallback is the same mapping, so only two resets are logged.
    assertEquals("[reset, reset]", log.toString());
  }

  @Test
  void showsModifiers() {
    int[] a = face(30);
    int[] esc = face(1);
    // Right Shift (54) uses the same table as left Shift, so a turns to A.
    kbd.changeModifier(Short.valueOf((short)54));
    assertFalse(Arrays.equals(a, face(30)));
    assertArrayEquals(esc, face(1));   // not in the Shift table
    Point backspace = where(14);       // Shift brings no picture of its own
    assertEquals(Color.white.getRGB(), paint().getRGB(backspace.x + 31, backspace.y + 14));
    kbd.changeModifier(KeyDef.SHORTNOP);
    assertArrayEquals(a, face(30));
    assertTrue(kbd.hasMapping(Short.valueOf((short)42)));
    assertFalse(kbd.hasMapping(Short.valueOf((short)30)));
    assertFalse(kbd.hasMapping(Short.valueOf((short)999)));
  }

  private BufferedImage paint() {
    BufferedImage img = new BufferedImage(kbd.getWidth(), kbd.getHeight(), BufferedImage.TYPE_INT_RGB);
    kbd.paint(img.getGraphics());
    return img;
  }

  /** the top left corner of the key in pixels, inside its border */
  private Point where(int keynr) {
    KeyDef[] defs = layout.getKeyDefs();
    int i = 0;
    while (defs[i].keynr != keynr) i++;
    // 17 pixels per grid unit plus a 3-pixel border: key 30 at units (4, 4) starts at pixel (71,
    // 71). The first definition with the number wins.
    return new Point(defs[i].pos_x * 17 + 3, defs[i].pos_y * 17 + 3);
  }

  private int color(int keynr) {
    Point p = where(keynr);
    return paint().getRGB(p.x, p.y);
  }

  private int[] face(int keynr) {
    Point p = where(keynr);
    // A 2-unit key is 34 pixels; less 3 pixels of border on each side leaves the 28 by 28 face
    // compared here.
    return paint().getRGB(p.x, p.y, 28, 28, null, 0, 28);
  }

  private void mouse(int id, int keynr) {
    Point p = where(keynr);
    kbd.dispatchEvent(new MouseEvent(kbd, id, 0, 0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
  }

  private void click(int keynr) {
    mouse(MouseEvent.MOUSE_MOVED, keynr);
    mouse(MouseEvent.MOUSE_PRESSED, keynr);
    mouse(MouseEvent.MOUSE_RELEASED, keynr);
  }

  /** a key pressed on the hardware keyboard, as AWT hands it to the focused canvas */
  private KeyEvent key(int keycode) {
    KeyEvent e = new KeyEvent(kbd, KeyEvent.KEY_PRESSED, 0, 0, keycode, KeyEvent.CHAR_UNDEFINED);
    kbd.processKeyEvent(e);
    return e;
  }

  public KbdLayout getActualLayout() { return layout; }
  public void addSoftKbdSupport(SoftKbd kbd) { softkbd = kbd; }
  /**
   * Records the layout for getActualLayout and passes it on to setLayout(KbdLayout), as the
   * interface asks.
   */
  public void init(KbdLayout actual) { layout = actual; log.add("init " + actual.getName()); softkbd.setLayout(actual); }
  public void resetAllModifiers() { log.add("reset"); }
  public void pressed(Short keynr, int source) { softkbd.setClicked(keynr, true); log.add("pressed " + keynr + " " + source); }
  public void released(Short keynr, int source) { softkbd.setClicked(keynr, false); log.add("released " + keynr + " " + source); }
  public void handleHardKbdEvent(Short keynr, int id) { log.add("hard " + keynr + " " + id); }
}
