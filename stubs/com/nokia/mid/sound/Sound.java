/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.sound.Sound). There is no audio device: a
 * sound that is played reports that it plays and then that it has stopped.
 */
package com.nokia.mid.sound;

public class Sound
{
	public static final int FORMAT_TONE = 1;
	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;

	private SoundListener listener;
	private int state = SOUND_STOPPED;

	public Sound(byte[] data, int type)
	{
	}

	public void setSoundListener(SoundListener listener)
	{
		this.listener = listener;
	}

	public void play(int loop)
	{
		report(SOUND_PLAYING);
		if(state == SOUND_PLAYING) report(SOUND_STOPPED);
	}

	public void stop()
	{
		if(state == SOUND_PLAYING) report(SOUND_STOPPED);
	}

	private void report(int event)
	{
		state = event;
		if(listener != null) listener.soundStateChanged(this, event);
	}
}
