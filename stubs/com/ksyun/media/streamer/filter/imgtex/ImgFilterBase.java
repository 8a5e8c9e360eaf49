// Stand-in for the Kingsoft short-video SDK (com.ksyun.media), which no registry serves: base of the image filters.
package com.ksyun.media.streamer.filter.imgtex;

public abstract class ImgFilterBase extends ImgTexFilterBase {
}
