/*
 * Turns local file paths into strings the Douyin client can open. When the SDK supports
 * FileProvider and the device runs Android N or later, a content URI is made with this provider
 * and read access is granted to both Douyin packages; otherwise the raw path is returned.
 * getContentUris runs each path through getFileUri and drops the files that do not exist. The
 * authority comes from GLPlatform.getActivity(), so a current activity must be set before either
 * method is called.
 */
package com.peldavio.douyin.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.peldavio.core.GLPlatform;
import com.peldavio.tools.GLLog;

import java.io.File;
import java.util.ArrayList;

public class DouyinFileProvider extends FileProvider {
    private static final String DOUYIN_PACKAGE_NAME = "com.ss.android.ugc.aweme"; // 抖音包名
    private static final String DOUYIN_LITE_PACKAGE_NAME = "com.ss.android.ugc.aweme.lite"; // 抖音极速版包名
    /**
     * The result holds the URIs of the files that exist, in the order of their paths; a missing
     * file is left out.
     */
    public static ArrayList<String> getContentUris(DouYinOpenApi openApi, String[] sourcePaths) {
        ArrayList<String> contents = new ArrayList<>();
        // A null array throws here; an empty array gives an empty list.
        for (String path : sourcePaths) {
            String uri = getFileUri(openApi, path);
            if (!uri.isEmpty()) {
                contents.add(uri);
            }
        }
        return contents;
    }

    /**
     * Returns "" only when the file is missing, which is the signal getContentUris uses to skip a
     * path; any other failure still yields a usable string.
     */
    public static String getFileUri(DouYinOpenApi openApi, String sourcePath) {
        File file = new File(sourcePath);
        if (!file.exists()) {
            GLLog.e("file is null or not exist: " + sourcePath);
            return "";
        }
        // 检查当前SDK版本是否支持FileProvider
        // 在Android N或更高版本上传递一个content://URI，其他版本上传递文件路径
        if (openApi.isShareSupportFileProvider() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FileProvider.getUriForFile throws when no provider matches the authority or the file
            // lies outside its configured roots; that case lands in the catch and falls back to
            // the raw path.
            try {
                // 通过FileProvider创建一个content类型的Uri（使用当前Activity获取包名）
                final String authority = GLPlatform.getActivity().getPackageName() + ".douyin.fileprovider";
                Uri contentUri = FileProvider.getUriForFile(GLPlatform.getActivity(), authority, file);
                // 授予抖音客户端读取这个Uri的权限
                GLPlatform.getActivity().grantUriPermission(DOUYIN_PACKAGE_NAME, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                GLPlatform.getActivity().grantUriPermission(DOUYIN_LITE_PACKAGE_NAME, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                GLLog.d("using content uri: " + contentUri.toString());
                return contentUri.toString();
            } catch (Exception ex) {
                GLLog.e(ex.getMessage());
            }
        }
        // 不支持或转换失败时直接返回文件路径
        GLLog.d("convert content uri failed, using file path: " + sourcePath);
        return sourcePath;
    }



}
