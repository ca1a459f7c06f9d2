package nn.pp.rckbd;

import java.util.Vector;

/**
 * A named keyboard layout: the keys and where they are.
 */
public class KbdLayout {

  private String name;
  private KeyDef[] keydefs;

  /**
   * constructs a layout.
   *
   * @param layoutname the name of the layout.
   * @param defs the KeyDef objects of its keys.
   */
  public KbdLayout(String layoutname, Vector defs) {
    name = layoutname;
    keydefs = new KeyDef[defs.size()];
    defs.copyInto(keydefs);
  }

  /**
   * returns the name of the layout.
   */
  public String getName() {
    return name;
  }

  /**
   * returns the definitions of all keys of the layout.
   */
  public KeyDef[] getKeyDefs() {
    return keydefs;
  }
}
