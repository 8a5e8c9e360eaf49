package com.telmerex.debug;

/**
 * 调试日志：与DIY模块的Tracer同一实现（debug受TRACE开关控制）
 */
public class Tracer extends com.telmerex.imusic.controller.diy.tools.Tracer {
}
