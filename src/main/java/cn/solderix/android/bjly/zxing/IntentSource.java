package cn.solderix.android.bjly.zxing;

/**
 * Enumerates the possible sources of the Intent which started the app.
 */
enum IntentSource {
  /**
   * Package-private enum: only classes in this zxing package can use it.
   */
  NATIVE_APP_INTENT,

  PRODUCT_SEARCH_LINK,

  ZXING_LINK,

  NONE

}
