package com.telmerex.imusic.controller.diy.share;

/**
 * 微博授权的 AccessToken 存取，沿用应用的 weibo.AccessTokenKeeper（与应用的微博登录、分享共用一份）
 */
public class AccessTokenKeeper extends com.fenberen.ishang.share.weibo.AccessTokenKeeper {
}
