/*
 * Holds the path and title of one audio file looked up for a playlist item, together with the
 * object that created it.
 */
package com.cydalin.mobilego.daemon.target.android;

public class PlaylistTrackInfo
{
	final EmotionPlaylistMembers owner;

	public PlaylistTrackInfo(EmotionPlaylistMembers context) {
		this.owner = context;
	}
	public String path;
	public String title;
}
