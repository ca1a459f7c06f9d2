package nn.pp.rcsoftkbd;

import java.util.Locale;
import java.util.Vector;

import nn.pp.rckbd.KeyDef;

/**
 * The English mapping of the layouts "pc" and "numpad", with a table for no
 * modifier and one for Shift. The German mapping takes all but the captions of
 * the character keys from here.
 *
 * The arrows, Backspace, Tab, Enter and Shift are pictures from the key image.
 */
public class KbdMapping_en extends KbdMapping {

  /**
   * the key image: the four arrows 16 pixels wide, then Backspace, Tab, Enter and Shift 32 pixels wide.
   * The file shipped is a blank white placeholder of that size.
   */
  private static final String KEYIMAGE = "nn/pp/rcsoftkbd/keys.png";

  /**
   * the keys that show the same in every language and with every modifier.
   */
  private static final MapDef[] KEYS = {
    new MapDef(1, "Esc"),       new MapDef(14, null, 4),     new MapDef(15, null, 5),
    new MapDef(28, null, 6),    new MapDef(29, "Ctrl"),      new MapDef(42, null, 7),
    new MapDef(54, null, 7),    new MapDef(55, "*"),         new MapDef(56, "Alt"),
    new MapDef(57, " "),        new MapDef(58, "Caps"),      new MapDef(69, "Num"),
    new MapDef(59, "F1"),       new MapDef(60, "F2"),        new MapDef(61, "F3"),
    new MapDef(62, "F4"),       new MapDef(63, "F5"),        new MapDef(64, "F6"),
    new MapDef(65, "F7"),       new MapDef(66, "F8"),        new MapDef(67, "F9"),
    new MapDef(68, "F10"),      new MapDef(87, "F11"),       new MapDef(88, "F12"),
    new MapDef(0x11C, null, 6), new MapDef(0x11D, "Ctrl"),   new MapDef(0x135, "/"),
    new MapDef(0x138, "AltGr"), new MapDef(0x147, "Home"),   new MapDef(0x148, null, 0),
    new MapDef(0x149, "PgUp"),  new MapDef(0x14B, null, 1),  new MapDef(0x14D, null, 3),
    new MapDef(0x14F, "End"),   new MapDef(0x150, null, 2),  new MapDef(0x151, "PgDn"),
    new MapDef(0x152, "Ins"),   new MapDef(0x153, "Del"),    new MapDef(-2, "Page")
  };

  private MapDef[] plain;
  private MapDef[] shifted;

  /**
   * constructs the English mapping.
   */
  public KbdMapping_en() {
    this( "1234567890-=  qwertyuiop[]  asdfghjkl;'  \\zxcvbnm,./"
        , "!@#$%^&*()_+  QWERTYUIOP{}  ASDFGHJKL:\"  |ZXCVBNM<>?" );
  }

  /**
   * constructs a mapping with these captions of the character keys. The nth
   * character is the caption of key number n+2; a blank stands for a key that
   * is no character key.
   *
   * @param captions the captions without modifier.
   * @param shiftcaptions the captions with Shift.
   */
  protected KbdMapping_en(String captions, String shiftcaptions) {
    Vector defs = new Vector();
    for (int i = 0; i < KEYS.length; i++) defs.addElement(KEYS[i]);
    addCaptions(defs, 71, "789-456+1230."); // the keypad
    plain   = addCaptions(defs, 2, captions);
    shifted = addCaptions(new Vector(), 2, shiftcaptions);
  }

  /**
   * adds a MapDef for each character but blank, from the key number on, and returns them all.
   */
  private static MapDef[] addCaptions(Vector defs, int keynr, String captions) {
    for (int i = 0; i < captions.length(); i++)
      if (captions.charAt(i) != ' ') defs.addElement(new MapDef(keynr + i, captions.substring(i, i + 1)));
    MapDef[] mapdefs = new MapDef[defs.size()];
    defs.copyInto(mapdefs);
    return mapdefs;
  }

  protected void getMappingPrefs(MappingPrefs preferences) {
    preferences.ImageWidth     = 16;
    preferences.ImageExtWidth  = 32;
    preferences.ImageThreshold = 4;
  }

  /**
   * returns Locale.ENGLISH.
   */
  public Locale getLocale() {
    return Locale.ENGLISH;
  }

  protected String getKeyImgName(Short modifier) {
    // Shift brings no picture of its own
    return KeyDef.SHORTNOP.equals(modifier) ? KEYIMAGE : null;
  }

  /**
   * returns the height of the key image, 16 pixels.
   */
  public short getKeyImgHeight() {
    return 16;
  }

  protected MapDef[] getMapDefs(Short modifier) {
    if (KeyDef.SHORTNOP.equals(modifier)) return plain;
    // both Shift keys
    if (modifier.shortValue() == 42 || modifier.shortValue() == 54) return shifted;
    return null;
  }
}
