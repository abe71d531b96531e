// Stand-in for the ad platform's listener types, spelled as the game activity calls them.
package com.doodlemobile.gamecenter.fullscreen;

public class Resources
{
	public interface GetServerTimeListener
	{
		void onServerTimeRecived(long servertime);
	}

	public interface FullScreenCloseListener
	{
		void onFullSCreenClosed();
	}
}
