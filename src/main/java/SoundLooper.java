/*
 * When the watched sound reports SOUND_STOPPED and looping is true, plays its stored sound once.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

class SoundLooper implements SoundListener
{
	Sound sound;
	public boolean looping = true;
	SoundLooper(Sound s) { sound = s; }

	public void soundStateChanged(Sound s, int eventType)
	{
		if (looping && eventType == Sound.SOUND_STOPPED)
		{
			sound.play(1);
		}
	}
}
