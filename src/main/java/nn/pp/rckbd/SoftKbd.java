package nn.pp.rckbd;

import java.awt.Component;
import java.awt.Window;
import java.util.Locale;

/**
 * A keyboard on the screen, as the KeyEventHandler sees it.
 */
public interface SoftKbd {

  /**
   * initializes the keyboard with its handler, language and name.
   */
  void init(KeyEventHandler handler, Locale locale, String kbdboardname);

  /**
   * shows the keys of this layout. The handler calls it from its init().
   */
  void setLayout(KbdLayout actualkbdlayout);

  /**
   * switches to the named layout.
   */
  void setLayout(String kbdlayout);

  /**
   * switches to the mapping of this language.
   */
  void setMapping(Locale locale);

  /**
   * returns the keyboard inside a window.
   */
  Window getAsWindow(Component from);

  /**
   * shows the captions for this modifier, KeyDef.SHORTNOP for none.
   */
  void changeModifier(Short modifier);

  /**
   * shows the key pressed or not.
   */
  void setClicked(Short keynr, boolean clicked);

  /**
   * tells whether the key is a modifier, that is whether the mapping has a table for it.
   */
  boolean hasMapping(Short keynr);
}
