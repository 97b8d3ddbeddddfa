/*
 * Inherits all WeChat callback handling from WCActivity unchanged.
 */
package com.gallerex.cn.forex.wxapi;

public class WXEntryActivity extends WCActivity {
}
