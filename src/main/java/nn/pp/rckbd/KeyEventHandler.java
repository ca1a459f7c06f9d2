package nn.pp.rckbd;

/**
 * The caller of the keyboard implements this interface to get its keys.
 *
 * Modifiers are key numbers: when a key is pressed for which the soft keyboard's
 * hasMapping(keynr) is true, the handler may call changeModifier(keynr) to show
 * the captions of that modifier, and changeModifier(KeyDef.SHORTNOP) to go back.
 */
public interface KeyEventHandler {

  /**
   * the source of key events from the soft keyboard.
   */
  int SOFTKEYBOARD = 1;

  /**
   * returns the layout in use.
   */
  KbdLayout getActualLayout();

  /**
   * takes the soft keyboard, which is then told of layout and modifier changes.
   */
  void addSoftKbdSupport(SoftKbd kbd);

  /**
   * makes the layout the actual one and hands it to the soft keyboard's setLayout(KbdLayout).
   */
  void init(KbdLayout layout);

  /**
   * releases all modifiers.
   */
  void resetAllModifiers();

  /**
   * a key was pressed.
   *
   * @param keynr the key number.
   * @param source where the key came from, for example SOFTKEYBOARD.
   */
  void pressed(Short keynr, int source);

  /**
   * a key was released.
   *
   * @param keynr the key number.
   * @param source where the key came from, for example SOFTKEYBOARD.
   */
  void released(Short keynr, int source);

  /**
   * a key of the hardware keyboard was pressed or released.
   *
   * @param keynr the key number.
   * @param id KeyEvent.KEY_PRESSED or KeyEvent.KEY_RELEASED.
   */
  void handleHardKbdEvent(Short keynr, int id);
}
