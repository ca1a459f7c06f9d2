/*
 * Runs the soft keyboard as a demo: main builds a SoftKbdImpl with this class as its
 * KeyEventHandler, then a frame whose two choices switch layout by name and language by locale,
 * and last shows the keyboard's dialog owned by that frame. Keys come back through pressed and
 * released, which print them, mark them clicked and keep at most one held modifier in the modifier
 * field; hardware keys are only printed. print looks captions up for the current layout and
 * locale, so the locale must change before setMapping.
 */
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import nn.pp.rckbd.KbdFactory;
import nn.pp.rckbd.KbdLayout;
import nn.pp.rckbd.KeyDef;
import nn.pp.rckbd.KeyEventHandler;
import nn.pp.rckbd.SoftKbd;
import nn.pp.rcsoftkbd.KbdMapping;
import nn.pp.rcsoftkbd.SoftKbdImpl;

/**
 * Shows the soft keyboard in its dialog beside a frame to choose layout and language,
 * and prints each key that reaches its KeyEventHandler, for example "pressed 30 a".
 */
public class SoftKbdExample implements KeyEventHandler {

  private SoftKbd kbd;
  private KbdLayout layout = KbdFactory.getInstance().getKbdLayout("pc");
  private Locale locale = Locale.getDefault();
  /**
   * Key number of the held modifier, SHORTNOP when none; pressed sets it and released clears it.
   */
  private Short modifier = KeyDef.SHORTNOP;

  public static void main(String[] args) {
    final SoftKbdExample handler = new SoftKbdExample();
    final SoftKbdImpl softkbd = new SoftKbdImpl();
    softkbd.init(handler, handler.locale, "SoftKbdExample");

    final Choice layouts = new Choice();
    layouts.add("pc");
    layouts.add("numpad");
    layouts.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) { softkbd.setLayout(layouts.getSelectedItem()); }
    });
    final Choice languages = new Choice();
    languages.add("English");
    languages.add("German");
    // Any other default language leaves English selected, and the factory also falls back to the
    // English mapping for it, so the captions match the choice.
    if (handler.locale.getLanguage().equals("de")) languages.select(1);
    languages.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // Set before setMapping, so that print and the keyboard use the same language from the
        // next key on.
        handler.locale = (languages.getSelectedIndex() == 1) ? Locale.GERMAN : Locale.ENGLISH;
        softkbd.setMapping(handler.locale);
      }
    });

    Frame frame = new Frame("SoftKbdExample");
    frame.setLayout(new FlowLayout());
    frame.add(layouts);
    frame.add(languages);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) { System.exit(0); }
    });
    frame.pack();
    frame.setVisible(true);
    softkbd.getAsWindow(frame).setVisible(true);
  }

  public KbdLayout getActualLayout() { return layout; }

  public void addSoftKbdSupport(SoftKbd softkbd) { kbd = softkbd; }

  public void init(KbdLayout actual) {
    layout = actual;
    kbd.setLayout(actual);
  }

  public void resetAllModifiers() {
    kbd.setClicked(modifier, false);
    modifier = KeyDef.SHORTNOP;
  }

  public void pressed(Short keynr, int source) {
    print("pressed", keynr);
    kbd.setClicked(keynr, true);
    // a modifier stays down until the next other key is released
    if (kbd.hasMapping(keynr)) {
      modifier = keynr;
      kbd.changeModifier(keynr);
    }
  }

  public void released(Short keynr, int source) {
    // Releasing the held modifier is ignored, so it stays down: press 42, press 30, release 30
    // prints pressed 42 null, pressed 30 a, released 30 a, then unclicks Shift and brings back the
    // plain captions.
    if (keynr.equals(modifier)) return;
    print("released", keynr);
    kbd.setClicked(keynr, false);
    if (! modifier.equals(KeyDef.SHORTNOP)) {
      resetAllModifiers();
      kbd.changeModifier(KeyDef.SHORTNOP);
    }
  }

  public void handleHardKbdEvent(Short keynr, int id) {
    print((id == KeyEvent.KEY_PRESSED) ? "pressed" : "released", keynr);
  }

  /**
   * prints the key number and its caption, which is null for a picture.
   */
  private void print(String what, Short keynr) {
    KbdMapping mapping = (KbdMapping)KbdFactory.getInstance().getKbdMapping(layout.getName(), locale);
    System.out.println(what + " " + keynr + " " + mapping.getKeyChar(keynr, KeyDef.SHORTNOP));
  }
}
