/*
 * Shared constants for a module loader: the config file name, status codes, a version number, JS
 * bundle file names for two naming schemes, default-package cache modes and a block of error
 * codes. Each status and error code is derived from the one before it, so the values depend on
 * declaration order.
 */
package com.tencent.up.nb.core.manager;

public class NBConstant {
  public static final String CONFIG_FILE = "module_config.json";

  public static final int CODE_MODULE_INITIALIZED = 2000;
  /**
   * Derived from the previous code, so this is 2001.
   */
  public static final int CODE_MODULE_LOAD_COMPLETE = CODE_MODULE_INITIALIZED + 1;

  public static final int VERSION = 1;

  /**
   * File names for the version 1 scheme; the V2 pair below uses different names for the same
   * base/page split.
   */
  public static final String BASE_JSBUNDLE_FILE_V1 = "base.android.jsbundle";
  public static final String PAGE_JSBUNDLE_FILE_V1 = "index.android.jsbundle";

  public static final String BASE_JSBUNDLE_FILE_V2 = "vendor.android.js";
  public static final String PAGE_JSBUNDLE_FILE_V2 = "index.android.js";

  /**
   * Cache modes run 0 to 2: none, assets, then sdcard.
   */
  public static final int DEFAULT_PACKAGE_CACHE_NONE = 0;
  public static final int DEFAULT_PACKAGE_CACHE_ASSET = 1;
  public static final int DEFAULT_PACKAGE_CACHE_SDCARD = 2;

  /**
   * Error codes start at 1000 and each next one adds 1, so ERROR_CODE_BUNDLE_FILE_NOT_EXIST is
   * 1003.
   */
  public static final int ERROR_CODE_BUNDLE_NOT_SUPPORT = 1000;
  public static final int ERROR_CODE_BUNDLE_PARAM_INVALID = ERROR_CODE_BUNDLE_NOT_SUPPORT + 1;
  public static final int ERROR_CODE_BUNDLE_LOAD_ERROR = ERROR_CODE_BUNDLE_PARAM_INVALID + 1;
  public static final int ERROR_CODE_BUNDLE_FILE_NOT_EXIST = ERROR_CODE_BUNDLE_LOAD_ERROR + 1;
  public static final int ERROR_CODE_BUNDLE_DOWNLOAD_ERROR = ERROR_CODE_BUNDLE_FILE_NOT_EXIST + 1;
  public static final int ERROR_CODE_BUNDLE_MODULE_NAME_EMPTY =
      ERROR_CODE_BUNDLE_DOWNLOAD_ERROR + 1;
  public static final int ERROR_CODE_BUNDLE_RENDERING_ERROR =
      ERROR_CODE_BUNDLE_MODULE_NAME_EMPTY + 1;
  public static final int ERROR_CODE_BUNDLE_CHECK_ERROR = ERROR_CODE_BUNDLE_RENDERING_ERROR + 1;
  public static final int ERROR_CODE_JS_EXCEPTION = ERROR_CODE_BUNDLE_CHECK_ERROR + 1;
  public static final int ERROR_CODE_RENDER_MODULE_NOT_EXIST = ERROR_CODE_JS_EXCEPTION + 1;
  /**
   * Last in the chain at 1010; inserting a code above renumbers every code after it.
   */
  public static final int ERROR_CODE_RENDER_PARAM_INVALID = ERROR_CODE_RENDER_MODULE_NOT_EXIST + 1;
}
