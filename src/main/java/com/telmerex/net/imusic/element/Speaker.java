/*
 * Plain holder for one speaker: number, name, a sample audio link and a head picture link.
 */
package com.telmerex.net.imusic.element;

/**
 * 合成主播
 */
public class Speaker {
	public String SpeakerNo;
	public String SpeakerName;
	public String AudioUrl;//试听
	public String HeadPictureUrl;
}
