/*
 * Nested holders for speakers: a list of groups, each with a type code and a Speakers wrapper
 * around a list of Speaker.
 */
package com.telmerex.net.imusic.element;

import java.util.List;

/**
 * 按类型分组的合成主播
 */
public class ArrayOfSpeakerAndType {
	public List<SpeakerAndTypes> SpeakerAndType;

	public static class SpeakerAndTypes {
		public String SpeakerTypeNo;//"1"普通话，"2"个性，"3"方言
		public Speakers Speakers;
	}

	public static class Speakers {
		public List<Speaker> Speaker;
	}
}
