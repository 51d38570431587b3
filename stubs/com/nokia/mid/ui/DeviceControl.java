/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.DeviceControl). The backlight is a device
 * that the emulator does not have, so setting it does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl
{
	public static void setLights(int num, int level)
	{
	}
}
