/*
 * Checks the caption, picture and image look-ups of the mappings the factory serves.
 */
package nn.pp.rcsoftkbd;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Image;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import nn.pp.rckbd.KbdFactory;
import nn.pp.rckbd.KeyDef;

/**
 * The look-ups of the mappings, as the factory serves them.
 */
class KbdMappingTest {

  private static final Short SHIFT = Short.valueOf((short)42);

  private KbdMapping english = (KbdMapping)KbdFactory.getInstance().getKbdMapping("pc", Locale.ENGLISH);
  /**
   * Asking through numpad still gives the German mapping, as both layouts share one mapping per
   * language.
   */
  private KbdMapping german  = (KbdMapping)KbdFactory.getInstance().getKbdMapping("numpad", Locale.GERMAN);

  @Test
  void looksUpCaptionsAndPictures() {
    assertEquals("a", english.getKeyChar(key(30), KeyDef.SHORTNOP));
    assertEquals("A", english.getKeyChar(key(30), SHIFT));
    assertEquals("z", german.getKeyChar(key(21), KeyDef.SHORTNOP));
    // A key in no table still gets a MapDef, with a blank caption and image index -1.
    MapDef unknown = english.getMapDef(key(999), KeyDef.SHORTNOP);
    assertEquals(" ", unknown.keychar);
    assertEquals(-1, unknown.imgidx);
    assertEquals(" ", english.getKeyChar(key(30), key(30)));   // no table for this modifier
    assertEquals(4, english.getKeyImgIdx(key(14), KeyDef.SHORTNOP));   // Backspace, the first wide picture
    // Pictures below the threshold 4 are 16 pixels wide and the rest 32, so index 3 starts at 48,
    // 4 at 64 and 5 at 96.
    assertEquals(3 * 16, english.getImageXPos(3));
    assertEquals(4 * 16, english.getImageXPos(4));
    assertEquals(4 * 16 + 32, english.getImageXPos(5));
    Image img = english.getKeyImg(KeyDef.SHORTNOP);
    assertNotNull(img);
    // The image is kept, so asking twice gives the same object; Shift has no image name, so it
    // gets null.
    assertSame(img, english.getKeyImg(KeyDef.SHORTNOP));
    assertNull(english.getKeyImg(SHIFT));
  }

  private static Short key(int keynr) {
    return Short.valueOf((short)keynr);
  }
}
