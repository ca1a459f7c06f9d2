package nn.pp.rcsoftkbd;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;

import nn.pp.rckbd.KbdFactory;

/**
 *  A class that represents the protocol for mapping key numbers to their pictures and captions
 *  of a keyboard (one modifier).
 *
 *  The mapping from keynumbers to pictures and/or captions is done with a hashtable.
 *  This base class looks up the table for a modifier in a hashtable and creates the table on demand.
 *  One has simply to implement the abstract methods returning the Data necessary to create the table.
 *
 *
 *  Keyboard mapping class for a certain language.
 */
public abstract class KbdMapping
{

  /**
   * Per-modifier lookup tables keyed by the modifier Short, each mapping a key number Short to its
   * MapDef. They are built lazily by create_hashmap_for and kept for the lifetime of this mapping.
   */
  private Hashtable htmodifier = new Hashtable();
  /**
   * Images cached by resource file name, so modifiers naming the same file share one Image object.
   */
  private Hashtable imghash = new Hashtable(5);

  private MappingPrefs MappingPrefs = new MappingPrefs();


  /**
   *  A class reflecting preferences of the keyboard usage.
   */
  class MappingPrefs {

    /**
     * the width in pixels of a single key picture.
     */
    public short ImageWidth;

    /**
     * the width in pixels of an extended key.
     * Only used if ImageThreshold != 0.
     */
    public short ImageExtWidth;

    /**
     * index threshold value.
     * If this is != 0, every key picture starting with the key index number
     * ImageThreshold is not ImageWidth, but ImageExtWidth wide.
     */
    public short ImageThreshold;

  }

  /**
   * returns the preferences of this keyboard.
   *
   *@param preferences the preferences to be filled in.
   */
  protected abstract void getMappingPrefs( MappingPrefs preferences );

  /**
   * getLocale: returns the Locale of this KbdMapping instance.
   *
   * @return locale for this KbdMapping.
   * @see java.util.Locale
   */
  public abstract Locale getLocale();


  public KbdMapping()
   {
     // This is a virtual call from the constructor, so the subclass implementation runs before the
     // subclass's own field initializers. It must fill the preferences without relying on them.
     getMappingPrefs( MappingPrefs );
   }

  /**
   * calculates the x position for nth key picture.
   *
   *@param imgidx index to the key image
   *@return x position in image
   */
   public int getImageXPos( int imgidx ) {
     
     // A threshold of 0 means all key pictures are equally wide. Example: width 20, ext width 30,
     // threshold 10 gives index 5 at 100, and index 12 at 10*20 + 2*30 = 260.
     if ( (imgidx < MappingPrefs.ImageThreshold) || (MappingPrefs.ImageThreshold == 0) )
       return imgidx * MappingPrefs.ImageWidth;
     else
       return (MappingPrefs.ImageThreshold*MappingPrefs.ImageWidth ) + ((imgidx - MappingPrefs.ImageThreshold)*MappingPrefs.ImageExtWidth );
   }

  /**
   *  returns the name of the key picture.
   *
   * @return file name of the key image for this modifier, or null if no new image for new modifier
   */
   protected abstract String getKeyImgName( Short modifier );

  /**
   * returns the Image for this keyboard mapping.
   *
   * @return Image for this modifier, or null if no new image for new modifier
   */
   public Image getKeyImg( Short modifier ) {
   Image img = null;
   String keyImgFile = getKeyImgName( modifier );

     // A null name means this modifier brings no picture of its own. Null is returned so the
     // caller keeps its current image.
     if (null != keyImgFile) {
       img = (Image)imghash.get(keyImgFile);

       if (null == img) {
         String vendor  = System.getProperty("java.vendor");
         String version = System.getProperty("java.version");

         // Netscape and IBM Java 1.1 VMs load the image from the raw resource bytes
         if (        version.startsWith("1.1")
              && ( vendor.startsWith("Netscape") || vendor.startsWith("IBM"))
            )
           img = getImageOldJava( keyImgFile );
         else {
           // On this version the image is fetched by an absolute path under the applet codebase,
           // not through the class loader.
           if (version.startsWith("3.1")) {
             try {
               URL kbd_url_img = new URL(KbdFactory.applet_codebase, "/"+keyImgFile);
               img = Toolkit.getDefaultToolkit().getImage(kbd_url_img);
             } catch (MalformedURLException me) {
               // kann nich sein
             }
           }
           else {
             URL kbd_url_img = getClass().getClassLoader().getResource(keyImgFile);
             img=Toolkit.getDefaultToolkit().getImage(kbd_url_img);
           }
         }
         // Only successful loads are cached, so a null result is retried on the next call. Toolkit
         // images may still be loading when returned.
         if (null != img) {
           imghash.put(keyImgFile,img);
         }
       }
     }
     return img;
    }

  /**
   * looks up, if there is data for this modifier.
   */
   public  boolean hasMapping(Short modifier) {
     // Asks the subclass every time, so the cost depends on getMapDefs. The answer is not cached.
     MapDef[] mapdef = getMapDefs( modifier );
     return ((mapdef==null) ? false : true);
   }

  /**
   * returns the corresponding caption for a KeyNr.
   *
   * @return caption
   */
   public String getKeyChar( Short keynr, Short modifier) {
     loadKeyTable( modifier );
     return getMapDef(keynr,modifier).keychar;
   }

   /**
    * builds a MapDef for a keyNumber.
    */
   public MapDef getMapDef( Short keynr, Short modifier ) {
     MapDef mapdef;

     // A key missing from the table, or a modifier without a table, gets a fresh placeholder with
     // a blank caption and no picture. The placeholder is not stored.
     Hashtable table = loadKeyTable( modifier );
     mapdef = (table == null) ? null : (MapDef)table.get(keynr);
     if (mapdef == null)
       mapdef = new MapDef(keynr.shortValue()," ", -1);
     return mapdef;
   }

  /**
   *  returns the index of the key picture for a key number.
   */
  public short getKeyImgIdx( Short keynr, Short modifier  ) {
    // Requires keynr to be present in this modifier's table. No placeholder is supplied here.
    return ((MapDef)(loadKeyTable( modifier )).get(keynr)).imgidx;
  }

  /**
   * returns the hashtable with the mapping for this modifier, or null if there is none.
   */
  private Hashtable loadKeyTable( Short modifier ) {
    // Modifiers without definitions yield null rather than an empty table.
    if (! hasMapping( modifier )) return null;

    Hashtable mapdefs;
    // After the first call for a modifier, the cached table is returned. Short compares by value,
    // so any equal Short hits the cache.
    if ( null == (mapdefs = (Hashtable)htmodifier.get( modifier ))) {
      mapdefs = create_hashmap_for(modifier);
    }
    return mapdefs;
  }

  private Hashtable create_hashmap_for(Short modifier )  {
    Hashtable hashmap = new Hashtable();
    MapDef[] mapdefarray = getMapDefs(modifier);

    // Convert MapDef array to a hashtable with keynr (represented as Short)
    // as Hashtable key and MapDef as value for faster lookup of MapDef with
    // keynr.
    for (int i=0; i < mapdefarray.length;i++) {
      // If the array holds a key number twice, the later entry replaces the earlier one.
      hashmap.put(new Short(mapdefarray[i].keynr),mapdefarray[i]);
    }
    htmodifier.put( modifier, hashmap );

    return hashmap;
  }

  /**
   * returns the height of a picture on one key line.
   *
   *@return height in pixels.
   */
   public abstract short getKeyImgHeight();

  /**
   * returns the Mapping definitions for a modifier.
   *
   *@return array of MapDef objects describing the key caption and pictures.
   * Returns 'null' if no mapping definitions found for this modifier.
   */
   protected abstract MapDef[] getMapDefs( Short modifier );

  /**
   * getImageOldJava: reads the image data from the class loader's resource stream
   * and constructs the image from these bytes.
   * Used for Netscape and IBM Java 1.1 VMs.
   *
   * @return the image, or null if the resource is not found or cannot be read.
   */
   private Image getImageOldJava( String imageFile ) {
   Image img = null;
   InputStream is = null;
   try {
     is = getClass().getClassLoader().getResourceAsStream(imageFile);
     // A missing resource yields null, and nothing is cached.
     if (null==is) return null;
     // available() may tell less than the whole size, so read up to the end of the stream
     ByteArrayOutputStream bout = new ByteArrayOutputStream();
     byte[] bbuf = new byte[4096];
     int n;
     while ((n = is.read(bbuf)) != -1) bout.write(bbuf, 0, n);
     img = Toolkit.getDefaultToolkit().createImage(bout.toByteArray());
   } catch (IOException ioe) {
     // A read failure is only logged, and null is returned.
     System.err.println("KbdMapping: getResImage: "+ioe);
   } finally {
     try { if (null != is) is.close(); } catch (IOException ioe) { }
   }
   return img;
  }
}
