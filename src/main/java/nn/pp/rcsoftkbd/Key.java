package nn.pp.rcsoftkbd;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import nn.pp.rckbd.KeyDef;

/**
 * One key on the soft keyboard: where it is, what it shows and whether it is
 * under the mouse or pressed. Every change queues the key for painting.
 */
class Key {

  private static final Color NORMALCOLOR  = new Color( 210, 210, 210 );
  private static final Color OVERCOLOR    = new Color( 235, 235, 170 );
  private static final Color CLICKEDCOLOR = new Color( 150, 150, 150 );

  private SoftKbdImpl kbd;
  private boolean over    = false;
  private boolean clicked = false;

  KeyDef keydef;
  MapDef mapdef;
  Dimension size;   // in pixels
  Point pos;        // in pixels
  Short shortnumber;
  Color backgroundcolor = NORMALCOLOR;

  Key(SoftKbdImpl softkbd, KeyDef def, MapDef map, Dimension keysize, Point keypos) {
    kbd         = softkbd;
    keydef      = def;
    mapdef      = map;
    size        = keysize;
    pos         = keypos;
    shortnumber = new Short(def.keynr);
  }

  boolean contains(Point p) {
    return new Rectangle(pos, size).contains(p);
  }

  boolean isOver() {
    return over;
  }

  void setOver(boolean isover) {
    over = isover;
    changed();
  }

  boolean isClicked() {
    return clicked;
  }

  void setClicked(boolean isclicked) {
    clicked = isclicked;
    changed();
  }

  void changeMapDef(MapDef map) {
    mapdef = map;
    changed();
  }

  /**
   * sets the background colour for the state and queues the key for painting.
   */
  private void changed() {
    backgroundcolor = clicked ? CLICKEDCOLOR : (over ? OVERCOLOR : NORMALCOLOR);
    kbd.repaint(this);
  }
}
