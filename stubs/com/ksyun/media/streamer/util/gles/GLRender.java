// Stand-in for the Kingsoft short-video SDK (com.ksyun.media), which no registry serves: the GL renderer filters are made for. Nothing is rendered with GL here.
package com.ksyun.media.streamer.util.gles;

public class GLRender {
}
