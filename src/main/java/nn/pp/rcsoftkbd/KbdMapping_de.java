package nn.pp.rcsoftkbd;

import java.util.Locale;

/**
 * The German mapping: the English one with German captions on the character keys.
 */
public class KbdMapping_de extends KbdMapping_en {

  /**
   * constructs the German mapping.
   */
  public KbdMapping_de() {
    super( "1234567890ß´  qwertzuiopü+  asdfghjklöä  #yxcvbnm,.-"
         , "!\"§$%&/()=?`  QWERTZUIOPÜ*  ASDFGHJKLÖÄ  'YXCVBNM;:_" );
  }

  /**
   * returns Locale.GERMAN.
   */
  public Locale getLocale() {
    return Locale.GERMAN;
  }
}
