package nn.pp.rcsoftkbd;

/**  A class used for the key description of a mapping from keynumber to caption or picture.
*    When delivering picture and caption, graphical caption is prefered
*/

public class MapDef {

  /**
   * the keynumber the description is for.
   */
  public short keynr;

  /**
   * the string that shall be written on the key.
   * maybe null if keychar is a picture.
   */
  public String keychar;

  /**
   * the number of the key picture, how it has to be clipped from the keyboard picture.
   * If imgidx = -1, there is no graphical equivalent. If there is no keychar,
   * the keynumber is displayed.
   */
  public short imgidx;

  /**
   * constructs the description for a key.
   *
   * @param keynumber the key number.
   * @param caption the string to be written on the key.
   * @param imgnumber the graphics number.
   */
  public MapDef(int keynumber, String caption, int imgnumber) {
    // The narrowing casts wrap values outside the short range, for example 40000 becomes -25536.
    keynr   = (short)keynumber;
    keychar = caption;
    // -1 means no picture. The keyboard draws from the key image only when keychar is null.
    imgidx  = (short)imgnumber;
  }

  /**
   * constructs the description for a key.
   * If not given, there is created no pic for this mapping.
   * It is then expected, that this key is found in a mapping with
   * a ModifierByte(see KeyEventHandler) which has an image.
   * If that one has no mapping for that key, its just rendered blank.
   *
   * @param keynumber the key number.
   * @param caption the string to be written on the key.
   */
  public MapDef(int keynumber, String caption)
    { this( keynumber, caption, -1 ); }


}
