package nn.pp.rckbd;

import java.awt.event.KeyEvent;

/**
 * Translates the key events of the hardware keyboard to key numbers.
 */
public interface KeyTranslator {

  /**
   * returns the key number of the event's key, or null if there is none.
   */
  Short translateKeyEvent(KeyEvent e);
}
