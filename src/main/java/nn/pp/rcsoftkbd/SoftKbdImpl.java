package nn.pp.rcsoftkbd;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.util.Locale;
import java.util.Vector;

import nn.pp.rckbd.KbdFactory;
import nn.pp.rckbd.KbdLayout;
import nn.pp.rckbd.KeyDef;
import nn.pp.rckbd.KeyEventHandler;
import nn.pp.rckbd.KeyTranslator;
import nn.pp.rckbd.SoftKbd;

/**
 * A Canvas which graphically shows a keyboard to be operated with mouse.
 * The Keys get "clicked", when pressing the left mouse button.
 *
 * All communication with the user takes place via objects of classes that
 * implement the KeyEventHandler interface. Different filters can easily
 * added because the whole communication between SoftKeyboard and application
 * takes place via the KeyEventHandler interface.
 *
 * The object is implemented as a Component which can directly be inserted to
 * a Panel and added via Container.add().
 */
public class SoftKbdImpl extends Canvas implements SoftKbd, ImageObserver, MouseListener, MouseMotionListener {
  public static final boolean debug = false;

  // minimal size 17*17 pixel
  public final static int MINIMUMTASTENBREITE = 17;
  public final static int MINIMUMTASTENHOEHE  = 17;

  private Graphics backgraf;
  private Image keyimage = null;
  /**
   * paint runs update under this lock, so two paint calls do not interleave drawing into the
   * offscreen buffer.
   */
  private Object sync = new Object(); // for synchronisation
  private Image backgrd;

  /**
   * Layout coordinates and sizes are in grid units. They are multiplied by these pixel values to
   * get canvas positions.
   */
  private int gitterbreite; // width of the small quadratic division of the mouse pad
  private int gitterhoehe;  // height of the small quadratic division of the mouse pad

  private Key lastkey;
  private Key newkey;
  private Key[] tastenfeld;

  // number of pages in the keyboard. Starting at zero
  private byte maxpage    = 0;
  // the page option, to organize some more keys in the keyboard.
  private byte actualpage = 0;
  // for calculation of the preferred size and acutal size of SoftKbd
  private Dimension mysize;
  private KeyEventHandler evthandler;
  private KbdMapping actualmapping;
  private boolean changed = true;
  private boolean layoutHasChanged = false;
  private Vector keystopaint;
  private Color darklinecolor = new Color( 130, 130, 130 );
  private Font normalfont = new Font("SansSerif", Font.PLAIN, 12 );
  private KeyDef[] kbd_layout;
  private KbdFactory kbd_factory;
  private KeyTranslator keytrans;

  Dialog kbdframe = null;
  private String boardname;

  /**
   * constructs an empty keyboard.
   * One has to call init() to add the specific layout data.
   */
  public SoftKbdImpl() {
    kbd_factory = KbdFactory.getInstance();
    keystopaint = new Vector();
    this.addMouseListener( this );
    this.addMouseMotionListener( this );
    // key events are handled directly in processKeyEvent()
    this.enableEvents( AWTEvent.KEY_EVENT_MASK );
    mysize = new Dimension(0,0);
  }

  /**
   * Initializes IconKeyboard attributes, builds keyfield
   *
   */
  public void init( KeyEventHandler handler, Locale locale, String kbdboardname ) {

    evthandler = handler;
    boardname = kbdboardname;
    // evthandler must be set before setLayout, which reads it. actualmapping must be set first
    // too, because setLayout asks it for the locale.
    String kbdlayout = evthandler.getActualLayout().getName();
    actualmapping =  (KbdMapping)kbd_factory.getKbdMapping(kbdlayout,locale);

    evthandler.addSoftKbdSupport( this );
    this.setLayout( evthandler.getActualLayout() );
  }

  /**
   * set a new keyboard layout .
   * init() must be called first.
   */
  public void setLayout(KbdLayout actualkbdlayout) {
    int  x = 0;
    int  y = 0;

    keytrans = kbd_factory.getKeyTranslator(
                                             actualkbdlayout.getName()
                                           , actualmapping.getLocale()
                                           );
    // need new backgrdimage ?
    layoutHasChanged = true;

    kbd_layout = actualkbdlayout.getKeyDefs();

    //Determine the max koordinates and page number
    maxpage = 0;
    for (int i = 0; i < kbd_layout.length; i++) {
      // Extent is position plus size. A key at pos_x 14 with size_x 2 gives x = 16, so the canvas
      // is 16*17 = 272 pixels wide.
      if (kbd_layout[i].pos_x+kbd_layout[i].size_x > x)         x = kbd_layout[i].pos_x+kbd_layout[i].size_x;
      if (kbd_layout[i].pos_y+kbd_layout[i].size_y > y)         y = kbd_layout[i].pos_y+kbd_layout[i].size_y;
      if (kbd_layout[i].page > maxpage)                         maxpage=kbd_layout[i].page;
    }

    // key width and height are the minimum key sizes
    gitterbreite =  MINIMUMTASTENBREITE;
    gitterhoehe =  MINIMUMTASTENHOEHE ;

    this.setSize(x*gitterbreite,y*gitterhoehe);
    mysize = new Dimension(x*gitterbreite,y*gitterhoehe);

    // create a keyfield, fill it with keys
    tastenfeld  = new Key[kbd_layout.length];

    for (int i= 0; i < kbd_layout.length; i++) {
      // Every key starts with the unmodified definition. changeModifier later replaces it per
      // modifier.
      tastenfeld[i] = new Key(this, kbd_layout[i]
                              , actualmapping.getMapDef( new Short(kbd_layout[i].keynr),KeyDef.SHORTNOP )
                              , new Dimension( kbd_layout[i].size_x*gitterbreite, kbd_layout[i].size_y*gitterhoehe )
                              , new Point(kbd_layout[i].pos_x*gitterbreite, kbd_layout[i].pos_y*gitterhoehe ));
    }

    // DANGER: lastkey must never be NULL when mouse enters component, The absolute safety lies with tastenfeld[0]
    // So, make sure that tastenfeld[0] is allways a valid key.
    lastkey = tastenfeld[0];
    keyimage = actualmapping.getKeyImg(KeyDef.SHORTNOP );
    repaintAll();

    // The canvas size may have changed, so the dialog is packed again.
    resetFrame(true);

  }

  /*
    Switches to the named layout, if it is not the actual one.
*/
  public void setLayout(String kbdlayout) {
    KbdLayout toUse = kbd_factory.getKbdLayout(kbdlayout);
    // Layouts are compared by reference. The page is reset before the handler switches layouts.
    if (evthandler.getActualLayout() != toUse) {
      actualpage = 0;
      evthandler.init(toUse);
    }
  }

  public void setMapping(Locale locale) {
    String kbdlayout = evthandler.getActualLayout().getName();
    KbdMapping toUse = (KbdMapping) kbd_factory.getKbdMapping(kbdlayout,locale);
    // Mappings are compared by reference, so an equal but distinct mapping object still triggers a
    // reload.
    if (actualmapping != toUse ) {
      actualmapping = toUse;
      keytrans = kbd_factory.getKeyTranslator(kbdlayout, locale);
      // reset all KeyChars in SoftKbd according to new Mapping
      evthandler.resetAllModifiers();
      changeModifier( KeyDef.SHORTNOP );
      changed = true;
      this.repaint();
    }
    resetFrame(false); // language change only
  }

  /**
   * returns the preferred size of the component
   * (so that layout management can be used)
   */
  public java.awt.Dimension getPreferredSize() {
    // Stays 0x0 until setLayout has run.
    return mysize;
  }

  /**
   * Minimumsize is same as preferredsize
   */
  public java.awt.Dimension getMinimumSize() {
    return mysize;
  }

  /**
   * returns this keyboard inside a dialog, which is created on first use.
   */
  public Window getAsWindow(Component from)
  {
    // The dialog is created once. Later calls return it and ignore the from argument.
    if (null == kbdframe) {
      kbdframe = new java.awt.Dialog( getFrameOf(from) );
      kbdframe.setLayout(new BorderLayout()); // added to itselves
      kbdframe.add(this);
      kbdframe.pack();
      kbdframe.setResizable(false);
      kbdframe.addWindowListener(new java.awt.event.WindowAdapter() {
                                 public void windowClosing(java.awt.event.WindowEvent evt) {
                                   // Hidden, not disposed, so the same dialog can be shown again.
                                   kbdframe.hide();
                                 } } );
      resetFrame(true);
    }
    return kbdframe;
  }

  private Frame getFrameOf(Component c) {
    while (! (c instanceof Frame)){
      c = c.getParent();
      // Returns null when no ancestor is a Frame.
      if (null == c) return null;
    }
    return (Frame)c;
  }

  public void update(Graphics g){
    if (changed){
      // The offscreen buffer is recreated only on first paint or after a layout change. Otherwise
      // keys are drawn over the existing buffer.
      if ((backgrd == null) || (layoutHasChanged)) {
        backgrd = createImage(this.getSize().width,this.getSize().height);
        backgraf=backgrd.getGraphics();
        backgraf.setColor( getBackground() );
        backgraf.fillRect(0,0,this.getSize().width,this.getSize().height);
        layoutHasChanged=false;
      }
      // Only queued keys are redrawn. All other keys keep their earlier pixels in the buffer.
      paintkeys(backgraf);
    }
    // The buffer is copied to the screen even when nothing changed.
    g.drawImage(backgrd,0,0,null);
    changed=false;
  }

  public void paint(Graphics g){
    synchronized(sync) {
      update(g);
    }
  }

/**
 * draw all keys in keystopaint Vector.
 */
  public void paintkeys(Graphics g)
    {
    int x               = 0,
        y               = 0,
        width           = 0,
        height          = 0;

    g.setFont( normalfont );

    // the size of font valid for the key. As the string sizes vary, this
    // one must be reduced to fit the key size
    int keysize  = normalfont.getSize();
    String fontname = normalfont.getName();
    int fontstyle = normalfont.getStyle();

    for (int counter = 0; counter < (keystopaint.size()); ++counter) {
      Key actualkey = (Key) keystopaint.elementAt( counter );

      // Queued keys of other pages are skipped, but they are still removed from the queue at the
      // end.
      if (actualkey.keydef.page == actualpage) {
        x = actualkey.pos.x;
        y = actualkey.pos.y;
        width = actualkey.size.width;
        height = actualkey.size.height;

        // Repainting
        // calculate anchorpoints
        int px0 = x;
        int py0 = y;
        int px1 = (x+width);
        int py1 = (y+height);

        g.setColor(actualkey.backgroundcolor);

        // rectangle with background color
        g.fillRect(px0,py0,width,height);

        // Draw the upper and left border line of the key
        g.setColor(Color.white);
        g.drawLine(px0,py0,px1,py0);
        g.drawLine(px0,py0,px0,py1);

        // lower and right border line in another color
        g.setColor( darklinecolor );
        // The dark edges sit one pixel inside so they stay within the key's width and height.
        g.drawLine(px1-1,py1-1,px1-1,py0);
        g.drawLine(px1-1,py1-1,px0,py1-1);

        // finally write the text or graphics
        g.setColor(Color.black);
        if (actualkey.mapdef.keychar != null)
        {
            String drawstring = actualkey.mapdef.keychar;
            FontMetrics fontmetrik;
            int captionblocklength = keysize;
            fontmetrik = g.getFontMetrics();

            int drawstringlength = fontmetrik.stringWidth( drawstring );

            // reduce the captionblock length, up to the keylength
            while( width < drawstringlength )
            {
              g.setFont( new Font( fontname, fontstyle, --captionblocklength) );
              fontmetrik = g.getFontMetrics();
              drawstringlength = fontmetrik.stringWidth( drawstring );
            }

            int captionblockheight = fontmetrik.getHeight();
            int captionblocktop    = fontmetrik.getAscent();
            int topmargin     = fontmetrik.getLeading();

            // adjust the drawstring in the middle of the key
            int drawposx = x + (width - drawstringlength) / 2;
            int drawposy = y + (height - captionblockheight) / 2;

            g.drawString( drawstring, drawposx, (drawposy+captionblocktop+topmargin) );

            // The base font is restored so the next key starts at full size.
            if ( g.getFont().equals(normalfont) == false) g.setFont( normalfont );
        }
        else // graphic
        {
          // The cell width is the difference of adjacent positions, so it follows the threshold.
          // With width 20, ext 30 and threshold 10, index 9 gives 200-180 = 20 and index 10 gives
          // 230-200 = 30.
          int imgwidth = (actualmapping.getImageXPos(actualkey.mapdef.imgidx +1)) - actualmapping.getImageXPos(actualkey.mapdef.imgidx);
          int keyimageheight = actualmapping.getKeyImgHeight();
          int ox0 = x + (width - imgwidth) / 2;
          int oy0 = y + (height - keyimageheight) / 2;
          int ox1 = x + (width + imgwidth) / 2;
          int oy1 = y + (height + keyimageheight) / 2;
          int ix0 = actualmapping.getImageXPos(actualkey.mapdef.imgidx);
          int iy0 = 0;
          int ix1 = actualmapping.getImageXPos(actualkey.mapdef.imgidx +1);
          int iy1 = keyimageheight;

          // This canvas is the observer, so imageUpdate repaints every key once the image finishes
          // loading.
          g.drawImage( keyimage, ox0, oy0, ox1, oy1 , ix0, iy0, ix1, iy1, this);
        }
      } // if actualkey.keydef.page == actualpage
    } // for
    // The queue is emptied after each pass.
    keystopaint.removeAllElements();
  }

/**
 * Called by the key, when it has to repaint. The key is included in the key-painting vector.
 */
  protected void repaint(Key key) {
    // This only queues the key. The caller still has to trigger a repaint.
    keystopaint.addElement( key ); //add the key to the vector keystopaint
  }

  /**
 * Something with layout, font or size changed, so add to the key-painting vector all the keys.
 */
  private void repaintAll() {
    for (int i=0;i < tastenfeld.length;i++)
    {
      // only the keys of the actual page
      if (tastenfeld[i].keydef.page == actualpage) { keystopaint.addElement(tastenfeld[i]); }
    }
    // The buffer is cleared so keys of the previous page do not remain visible.
    if (backgrd != null){
      backgraf.setColor( getBackground() );
      backgraf.fillRect(0,0,this.getSize().width,this.getSize().height);
    }
    changed=true;
    this.repaint();
  }

  /**
 * The method is called by the Image-observer, when image is loaded.
 * Then specify that this SoftKbd is changed and repaint all keys.
 */
  public boolean imageUpdate(Image image, int loaderinfo, int x, int y, int width, int height) {
    if ((loaderinfo & ImageObserver.ALLBITS) != 0) {
      // Returning false stops further notifications once the image is complete.
      this.repaintAll(); return false;
    }
    return true;
  }


  /**
 * This method checks, if the point is inside a key of the actual page.
 * @return Key  the key, if point is in one, otherwise Null.
 */
  private Key isInside(Point p)
  {
    // Where keys overlap, the first matching key on the current page wins.
    for (int counter = 0; counter < (tastenfeld.length); ++counter)
      if ( tastenfeld[counter].contains(p) && tastenfeld[counter].keydef.page == actualpage)
      {
        return tastenfeld[counter];
      }
    return null;
  }

/**
 * This method is called when the mouse-button is released.
 * The keynumber is posted to eventhandler.
 * This event is then translated to the corresponding string by eventhandler and sent to the related component.
 */
  public void mouseReleased(MouseEvent event)
  {
    // no key under the mouse, or a page key (-2) or key -3: nothing to release
    if ((newkey == null) || (lastkey.keydef.keynr == -2) || (lastkey.keydef.keynr == -3)) return;
    evthandler.released( lastkey.shortnumber, KeyEventHandler.SOFTKEYBOARD );
  }

/**
 * This method is called, when the left mouse button is pressed.
 *
 */
  public void mousePressed(MouseEvent event)
  {
    // avoid NullPointerException
    if (newkey == null) { return; }

    // The page key cycles through the pages. With maxpage 2 the order is 0, 1, 2, 0.
    if (lastkey.keydef.keynr == -2) { // toggle the vector, if KEY_PAGE is pressed
      if (actualpage < maxpage) {
        actualpage++;
      } else {
        actualpage = 0;
      }
      repaintAll();                        //all keys must change
      changed=true;
      this.repaint();
      return;
    }

    evthandler.pressed( lastkey.shortnumber // KeyEventHandler wants to get the mapped Number
                      , KeyEventHandler.SOFTKEYBOARD
                      );
  }

/**
 * This method is called, when the mouse is moved, but the left button is not pressed.
 *
 * Here it is determined whether the cursor was over another key and if yes, lastkey.setOver(false)
 * and newkey.setOver(true) are set.
 *
 * After that the repaint is put into the queue.
 */
  public void mouseMoved(MouseEvent event) {
    Point mousept = new Point( event.getX(), event.getY() );
    // lastkey is the most recently hovered key and is never null after setLayout. newkey is null
    // while the pointer is over no key.
    if ( lastkey.contains( mousept ) ){
      if( !lastkey.isOver() ) {
        lastkey.setOver(true);
        newkey=lastkey;
       changed=true;
       this.repaint();
      }
    } else {
      lastkey.setOver(false);
      newkey=isInside(mousept);
      if (newkey!=null) {
        lastkey=newkey;
        lastkey.setOver(true);
      }
      changed=true;
      this.repaint();
    }
  }

/**
 * This method is called, when the mouse is dragged.
 * Here it must be determined, whether the cursor is over another key and
 * if yes, newkey.setOver(true) is set.
 *
 * After that the repaint is put into the queue.
 */
  public void mouseDragged(MouseEvent event) {
    Point mousept = new Point( event.getX(), event.getY() );
    if ( ! lastkey.contains( mousept ) ){
      // Dragging out of a pressed key releases it before the highlight moves on.
      if (lastkey.isClicked()) mouseReleased(event); //when dragging out of a clicked key - release it
      lastkey.setOver(false);
      newkey=isInside(mousept);
      if (newkey!=null) {
        lastkey=newkey;
        lastkey.setOver(true);
      }
    }
    changed=true;
    this.repaint();
  }

  public void mouseClicked(MouseEvent event) {}
  public void mouseEntered(MouseEvent event) {}
  public void mouseExited(MouseEvent event) {}

  /**
   * Translates key pressed and released events from the hardware keyboard
   * to key numbers and passes them to the eventhandler.
   */
  public void processKeyEvent(KeyEvent e)
  {
    int id = e.getID();

    switch( id ) {
      case KeyEvent.KEY_PRESSED       :
      case KeyEvent.KEY_RELEASED      :
        Short keyNr = keytrans.translateKeyEvent(e);
        // Untranslatable events are left unconsumed, so they propagate further.
        if (keyNr ==null) {
          System.out.println("ERROR: no key number found for "+e);
          return;
        }
        evthandler.handleHardKbdEvent(keyNr,id);
        // Consumed so no other listener acts on a key already sent to the handler.
        e.consume();
        break;
    }
  }

/**
 * This method sets the title of the keyboard dialog after a layout or language change
 * and packs it again if requested.
 */
  private void resetFrame(boolean pack) {
    if (null != kbdframe){
      String lang = actualmapping.getLocale().getDisplayName();
      String layout = (evthandler.getActualLayout()).getName();
      kbdframe.setTitle(boardname+" "+lang+" "+layout);
      if (pack) kbdframe.pack();
    }
  }

/**
 * This method is called by eventhandler, when user changes a modifier.
 *
 */
  public void changeModifier(Short modifier) {

    // The second lookup is served from the image cache. A null image keeps the previous picture.
    if (actualmapping.getKeyImg(modifier) != null)
    {
      keyimage = actualmapping.getKeyImg(modifier);
    }
    // A modifier without definitions leaves all captions unchanged.
    if (! actualmapping.hasMapping( modifier )) return;
    MapDef[] mapdef;
    mapdef = actualmapping.getMapDefs( modifier );
    // Keys absent from this modifier's definitions keep their previous MapDef. All keys sharing a
    // key number are updated.
    for (int keycounter = 0; keycounter < (tastenfeld.length); ++keycounter)
    {
      for (int mapcounter = 0; mapcounter < (mapdef.length); ++mapcounter)
      {
        if( tastenfeld[keycounter].keydef.keynr == mapdef[mapcounter].keynr )
        {
          tastenfeld[keycounter].changeMapDef( mapdef[mapcounter] );
        }
      }
    }
    changed=true;
    this.repaint();
  }

public void setClicked(Short keynr,boolean clicked)
  {
      // locate the key by its shortnumber
      if (lastkey.shortnumber.equals(keynr))  lastkey.setClicked(clicked);
      else {
          for (int counter = 0; counter < (tastenfeld.length); ++counter)
            if ( (tastenfeld[counter].shortnumber).equals(keynr) )
            {
              tastenfeld[counter].setClicked(clicked);
            }
      }
      changed=true;
      this.repaint();
  }
  void repaintnow() {
    changed=true;
    this.repaint();
  }

  public boolean hasMapping( Short keynr ) {
   if (lastkey.shortnumber.equals(keynr))
     return actualmapping.hasMapping( keynr );
   else
     for (int counter = 0; counter < (tastenfeld.length); ++counter)
       if ( (tastenfeld[counter].shortnumber).equals(keynr) )
       {
         return actualmapping.hasMapping( keynr );
       }
   return false;
  }
}
