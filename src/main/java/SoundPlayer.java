/*
 * Loads eight sound resources into Nokia Sound objects and plays them by slot. Slots 6 and 7 form
 * a chain: a listener on slot 6 starts slot 7 when slot 6 reports event type 1, but only while
 * enabled. stopSounds clears that flag and stops both.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

class SoundPlayer
  implements SoundListener
{
  NonsensMIDlet midlet;
  String[] fileNames;
  Sound[] sounds;
  boolean enabled;
  
  public SoundPlayer(NonsensMIDlet midlet)
  {
    this.fileNames = 
      new String[] { "bigdonut.ott", "death.ott", "donut.ott", "jump.ott", "kill.ott", "life.ott", "menu1.ott", "menu2.ott" };
    this.sounds = new Sound[8];
    this.enabled = true;
    this.midlet = midlet;
    // Entries come back in fileNames order, so slot i plays fileNames[i]; slots 6 and 7 are the
    // two menu files.
    ResourceEntry[] entries = midlet.readResources("sound", this.fileNames, false, 12);
    try
    {
      for (int i = 0; i < 8; i++) {
        this.sounds[i] = new Sound(entries[i].data, 1);
      }
      this.sounds[6].setSoundListener(this);
    }
    catch (Exception e) {}
  }
  
  public void playSound(int slot)
  {
    try
    {
      this.sounds[slot].play(1);
      // Playing slot 6 turns back on the chain to slot 7 that stopSounds turned off.
      if (slot == 6) {
        this.enabled = true;
      }
    }
    catch (Exception e) {}
  }
  
  public void stopSounds()
  {
    this.enabled = false;
    this.sounds[6].stop();
    this.sounds[7].stop();
  }
  
  public void soundStateChanged(Sound sound, int eventType)
  {
    if ((this.enabled) && (eventType == 1)) {
      this.sounds[7].play(1);
    }
  }
}
