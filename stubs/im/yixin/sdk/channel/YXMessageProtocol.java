// Stand-in for the Yixin share SDK (im.yixin.sdk), which no registry serves; Yixin is not available here: the protocol data of Yixin's start broadcast.
package im.yixin.sdk.channel;

public class YXMessageProtocol {
}
