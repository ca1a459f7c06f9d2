package nn.pp.rckbd;

import java.awt.event.KeyEvent;
import java.util.Hashtable;

/**
 * A KeyTranslator that looks up the key code of an event in a table.
 */
public class KeyTranslatorBase implements KeyTranslator {

  private Hashtable keynumbers = new Hashtable();

  /**
   * enters the key number for a key code.
   */
  void put(int keycode, int keynr) {
    keynumbers.put(new Integer(keycode), new Short((short)keynr));
  }

  /**
   * enters a row of keys with consecutive key numbers. The key codes of
   * letters and digits are their upper case characters.
   */
  void put(String keycodes, int firstkeynr) {
    for (int i = 0; i < keycodes.length(); i++)
      put(keycodes.charAt(i), firstkeynr + i);
  }

  /**
   * returns the key number of the event's key code, or null if there is none.
   */
  public Short translateKeyEvent(KeyEvent e) {
    return (Short)keynumbers.get(new Integer(e.getKeyCode()));
  }
}
