/*
 * Defines integer result codes: zero is success, positive values name specific failure kinds, -1
 * is unknown, and 9999 marks a third-party error.
 */
package com.peldavio.core;

public class GLErrors {
	/**
	 * The only negative code.
	 */
	public static final int GL_ERROR_UNKNOWN = -1;      // 未知错误
	public static final int GL_ERROR_SUCCESS = 0;       // 成功
	public static final int GL_ERROR_NO_ASSIGN = 1;     // 未分配
	public static final int GL_ERROR_CANCEL = 2;        // 取消
	public static final int GL_ERROR_SYSTEM_ERROR = 3;  // 系统错误
	public static final int GL_ERROR_NETWORK_ERROR = 4; // 网络错误
	public static final int GL_ERROR_SERVER_ERROR = 5;  // 服务器错误
	public static final int GL_ERROR_TIMEOUT = 6;       // 超时错误
	public static final int GL_ERROR_NOT_SUPPORT = 7;   // 不支持
	public static final int GL_ERROR_NEED_PLUGIN = 8;   //需要对应的插件
	public static final int GL_ERROR_INVALID_ARGUMENT = 9;   //传入了错误的参数
	public static final int GL_ERROR_NEED_CONFIG = 10;   //需要对应的配置
	public static final int GL_ERROR_NEED_INSTALL_APP = 11;   //需要安装了对应的app
	/**
	 * Stands apart from the contiguous -1 to 11 run, so the next free specific code is 12.
	 */
	public static final int GL_ERROR_THIRD_ERROR = 9999;// 第三方错误

}
