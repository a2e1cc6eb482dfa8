package cn.galrafen.cmaker.wxapi;

/**
 * The class the WeChat app calls back with a WeChat Pay answer (pay answers go to this name, not to
 * WXEntryActivity); it is handled as WXEntryActivity handles it: the PayResp is posted on EventBus.
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
