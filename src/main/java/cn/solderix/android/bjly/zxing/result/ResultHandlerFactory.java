/*
 * Parses a raw ZXing decode into a ParsedResult and picks a handler from its type. URI results go
 * to URIResultHandler. Every other type goes to TextResultHandler, which also receives the raw
 * result.
 */
package cn.solderix.android.bjly.zxing.result;

import cn.solderix.android.bjly.zxing.CaptureActivity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

/**
 * Creates the result handler matching the type of a decoded barcode.
 * 
 * @see ResultHandler
 */
public final class ResultHandlerFactory {

  /**
   * Private, so the class is used only through its static method.
   */
  private ResultHandlerFactory() {
  }

  public static ResultHandler makeResultHandler(CaptureActivity activity, Result rawResult) {
    ParsedResult result = parseResult(rawResult);
    
    switch (result.getType()) {
      case URI:
    	  return new URIResultHandler(activity, result);
      // Every type other than URI, including product, email and calendar results, gets the text
      // handler.
      default:
        return new TextResultHandler(activity, result, rawResult);
    }
  }

  private static ParsedResult parseResult(Result rawResult) {
    return ResultParser.parseResult(rawResult);
  }

}
