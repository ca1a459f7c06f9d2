package nn.pp.rckbd;

import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import nn.pp.rcsoftkbd.KbdMapping_de;
import nn.pp.rcsoftkbd.KbdMapping_en;

/**
 * Serves the keyboard layouts, the mappings and the key translators.
 * There is one instance, so the same layout or language always gets the same object.
 *
 * The layouts are "pc" (page 0 the main block, page 1 the function, navigation
 * and arrow keys) and "numpad" (the numeric keypad). The languages are English
 * and German; any other language gets the English mapping and translator.
 */
public class KbdFactory {

  /**
   * the codebase of the applet, from which some VMs load the key pictures.
   */
  public static URL applet_codebase;

  private static KbdFactory instance;

  private Hashtable layouts     = new Hashtable();
  private Hashtable mappings    = new Hashtable();
  private Hashtable translators = new Hashtable();

  /**
   * returns the one factory.
   */
  public static synchronized KbdFactory getInstance() {
    if (null == instance) instance = new KbdFactory();
    return instance;
  }

  private KbdFactory() {
    Vector pc = new Vector();
    // page 0: the main block, in rows of key number and width pairs
    row(pc, 0, 0, 0, new int[] { 1,2, 2,2, 3,2, 4,2, 5,2, 6,2, 7,2, 8,2, 9,2, 10,2, 11,2, 12,2, 13,2, 14,4 });
    row(pc, 0, 0, 2, new int[] { 15,3, 16,2, 17,2, 18,2, 19,2, 20,2, 21,2, 22,2, 23,2, 24,2, 25,2, 26,2, 27,2, 43,3 });
    row(pc, 0, 0, 4, new int[] { 58,4, 30,2, 31,2, 32,2, 33,2, 34,2, 35,2, 36,2, 37,2, 38,2, 39,2, 40,2, 28,4 });
    row(pc, 0, 0, 6, new int[] { 42,5, 44,2, 45,2, 46,2, 47,2, 48,2, 49,2, 50,2, 51,2, 52,2, 53,2, 54,5 });
    row(pc, 0, 0, 8, new int[] { 29,3, 56,3, 57,16, 0x138,3, 0x11D,3, -2,2 });
    // page 1: function keys, navigation and arrow keys, and the page key at the same place
    row(pc, 1, 0, 0, new int[] { 59,2, 60,2, 61,2, 62,2, 63,2, 64,2, 65,2, 66,2, 67,2, 68,2, 87,2, 88,2 });
    row(pc, 1, 0, 2, new int[] { 0x152,2, 0x147,2, 0x149,2 });
    row(pc, 1, 0, 4, new int[] { 0x153,2, 0x14F,2, 0x151,2 });
    row(pc, 1, 2, 6, new int[] { 0x148,2 });
    row(pc, 1, 0, 8, new int[] { 0x14B,2, 0x150,2, 0x14D,2 });
    row(pc, 1, 28, 8, new int[] { -2,2 });
    layouts.put("pc", new KbdLayout("pc", pc));

    Vector numpad = new Vector();
    row(numpad, 0, 0, 0, new int[] { 69,2, 0x135,2, 55,2, 74,2 });
    row(numpad, 0, 0, 2, new int[] { 71,2, 72,2, 73,2 });
    row(numpad, 0, 0, 4, new int[] { 75,2, 76,2, 77,2 });
    row(numpad, 0, 0, 6, new int[] { 79,2, 80,2, 81,2 });
    row(numpad, 0, 0, 8, new int[] { 82,4, 83,2 });
    numpad.addElement(new KeyDef(78, 6, 2, 2, 4, 0));    // keypad + and Enter are two rows high
    numpad.addElement(new KeyDef(0x11C, 6, 6, 2, 4, 0));
    layouts.put("numpad", new KbdLayout("numpad", numpad));

    mappings.put("en", new KbdMapping_en());
    mappings.put("de", new KbdMapping_de());

    translators.put("en", pcTranslator());
    KeyTranslatorBase german = pcTranslator();
    // on a German keyboard Y and Z trade places
    german.put(KeyEvent.VK_Z, 21);
    german.put(KeyEvent.VK_Y, 44);
    translators.put("de", german);
  }

  /**
   * adds a row of keys, two units high, from x on.
   *
   * @param keys pairs of key number and width.
   */
  private static void row(Vector defs, int page, int x, int y, int[] keys) {
    for (int i = 0; i < keys.length; i += 2) {
      defs.addElement(new KeyDef(keys[i], x, y, keys[i+1], 2, page));
      x += keys[i+1];
    }
  }

  /**
   * returns a translator for the keys of both layouts on an English keyboard.
   */
  private static KeyTranslatorBase pcTranslator() {
    KeyTranslatorBase t = new KeyTranslatorBase();
    t.put("1234567890", 2);
    t.put("QWERTYUIOP", 16);
    t.put("ASDFGHJKL", 30);
    t.put("ZXCVBNM", 44);
    int[] keys = {
      KeyEvent.VK_ESCAPE, 1,          KeyEvent.VK_MINUS, 12,          KeyEvent.VK_EQUALS, 13,
      KeyEvent.VK_BACK_SPACE, 14,     KeyEvent.VK_TAB, 15,            KeyEvent.VK_OPEN_BRACKET, 26,
      KeyEvent.VK_CLOSE_BRACKET, 27,  KeyEvent.VK_ENTER, 28,          KeyEvent.VK_CONTROL, 29,
      KeyEvent.VK_SEMICOLON, 39,      KeyEvent.VK_QUOTE, 40,          KeyEvent.VK_SHIFT, 42,
      KeyEvent.VK_BACK_SLASH, 43,     KeyEvent.VK_COMMA, 51,          KeyEvent.VK_PERIOD, 52,
      KeyEvent.VK_SLASH, 53,          KeyEvent.VK_MULTIPLY, 55,       KeyEvent.VK_ALT, 56,
      KeyEvent.VK_SPACE, 57,          KeyEvent.VK_CAPS_LOCK, 58,      KeyEvent.VK_NUM_LOCK, 69,
      KeyEvent.VK_NUMPAD7, 71,        KeyEvent.VK_NUMPAD8, 72,        KeyEvent.VK_NUMPAD9, 73,
      KeyEvent.VK_SUBTRACT, 74,       KeyEvent.VK_NUMPAD4, 75,        KeyEvent.VK_NUMPAD5, 76,
      KeyEvent.VK_NUMPAD6, 77,        KeyEvent.VK_ADD, 78,            KeyEvent.VK_NUMPAD1, 79,
      KeyEvent.VK_NUMPAD2, 80,        KeyEvent.VK_NUMPAD3, 81,        KeyEvent.VK_NUMPAD0, 82,
      KeyEvent.VK_DECIMAL, 83,        KeyEvent.VK_F11, 87,            KeyEvent.VK_F12, 88,
      KeyEvent.VK_DIVIDE, 0x135,      KeyEvent.VK_ALT_GRAPH, 0x138,   KeyEvent.VK_HOME, 0x147,
      KeyEvent.VK_UP, 0x148,          KeyEvent.VK_PAGE_UP, 0x149,     KeyEvent.VK_LEFT, 0x14B,
      KeyEvent.VK_RIGHT, 0x14D,       KeyEvent.VK_END, 0x14F,         KeyEvent.VK_DOWN, 0x150,
      KeyEvent.VK_PAGE_DOWN, 0x151,   KeyEvent.VK_INSERT, 0x152,      KeyEvent.VK_DELETE, 0x153
    };
    for (int i = 0; i < keys.length; i += 2) t.put(keys[i], keys[i+1]);
    // F1 to F10
    for (int i = 0; i < 10; i++) t.put(KeyEvent.VK_F1 + i, 59 + i);
    return t;
  }

  /**
   * returns the layout of this name, or null if there is none.
   */
  public KbdLayout getKbdLayout(String name) {
    return (KbdLayout)layouts.get(name);
  }

  /**
   * returns the KbdMapping for the language of the locale. Both layouts share the mappings.
   */
  public Object getKbdMapping(String layout, Locale locale) {
    return forLanguage(mappings, locale);
  }

  /**
   * returns the KeyTranslator for the language of the locale. It serves both layouts.
   */
  public KeyTranslator getKeyTranslator(String layout, Locale locale) {
    return (KeyTranslator)forLanguage(translators, locale);
  }

  private static Object forLanguage(Hashtable table, Locale locale) {
    Object found = table.get(locale.getLanguage());
    return (null != found) ? found : table.get("en");
  }
}
