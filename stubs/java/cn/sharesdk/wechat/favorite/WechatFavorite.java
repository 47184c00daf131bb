// Stand-in for the ShareSDK share SDK (served by no registry): the WechatFavorite platform, whose ShareParams the code uses.
package cn.sharesdk.wechat.favorite;

import cn.sharesdk.framework.Platform;

public class WechatFavorite extends Platform {
}
