/*
 * Builds the asset-relative folder for an app's preset resources: a base directory, then appId,
 * then env, each followed by File.separator. The base is AppInfo's own localPresetPath when set,
 * else the global ResHubCenter value if params are initialized, else "res_hub"; preset configs are
 * left unchanged.
 */
package com.tencent.rdelivery.reshub.impl

import com.tencent.rdelivery.reshub.ResConfig
import com.tencent.rdelivery.reshub.api.IAppInfo
import com.tencent.rdelivery.reshub.api.IResHubPresetResConfigDelegate
import com.tencent.rdelivery.reshub.core.AppInfo
import com.tencent.rdelivery.reshub.core.ResHubCenter
import java.io.File

/**
 * 默认资源预置配置代理
 */
class DefaultPresetResConfigDelegateImpl : IResHubPresetResConfigDelegate {

    /**
     * 获取指定产品资源在 asset 目录下的路径
     * @param appInfo 产品信息
     * @return asset 目录下的预置资源相对路径，最后一个字符为 File.separator
     */
    override fun getPresetResAssetBasePath(appInfo: IAppInfo): String {
        // For example, base "res_hub", appId "a" and env "test" give "res_hub/a/test/" on a "/"
        // separator.
        return getLocalPresetPath(appInfo) + File.separator + appInfo.appId() +
                File.separator + appInfo.env() +
                File.separator
    }

    private fun getLocalPresetPath(iAppInfo: IAppInfo): String {
        // Only a concrete AppInfo can supply a per-app override; other IAppInfo types keep the
        // global or default base.
        val ai = iAppInfo as? AppInfo
        var ret = if (ResHubCenter.isParamsInitialized()) {
            ResHubCenter.params.localPresetPath
        } else {
            "res_hub"
        }
        ai?.localPresetPath?.let {
            ret = it
        }
        return ret
    }

    override fun processPresetResConfigs(appInfo: IAppInfo, configs: MutableMap<String, ResConfig>) {
    }
}
