package nn.pp.rckbd;

/**
 * One key of a keyboard layout: its key number, its place and size, and its page.
 *
 * Places and sizes are in grid units; the soft keyboard multiplies them by its
 * grid size in pixels. A normal key is 2 by 2 units.
 *
 * The key numbers are the scan codes of a PC keyboard (set 1), so that they
 * can be handed on to a remote console as they are. Keys that send an E0 prefix
 * (the right Ctrl and Alt, the arrow and navigation keys, keypad Enter and /)
 * have 0x100 added, for example the arrow up E0 48 is 0x148.
 * Key number -2 is the page key, which flips the pages of the soft keyboard.
 */
public class KeyDef {

  /**
   * the key number for "no modifier".
   */
  public static final Short SHORTNOP = new Short((short)0);

  /**
   * the key number.
   */
  public short keynr;

  /**
   * the x position in grid units.
   */
  public short pos_x;

  /**
   * the y position in grid units.
   */
  public short pos_y;

  /**
   * the width in grid units.
   */
  public short size_x;

  /**
   * the height in grid units.
   */
  public short size_y;

  /**
   * the page the key is on, starting at zero.
   */
  public byte page;

  /**
   * constructs the definition of a key.
   *
   * @param keynumber the key number.
   * @param x the x position.
   * @param y the y position.
   * @param width the width.
   * @param height the height.
   * @param pagenr the page.
   */
  public KeyDef(int keynumber, int x, int y, int width, int height, int pagenr) {
    keynr  = (short)keynumber;
    pos_x  = (short)x;
    pos_y  = (short)y;
    size_x = (short)width;
    size_y = (short)height;
    page   = (byte)pagenr;
  }
}
