/*
 * Stores and reads timestamped string values for Hippy scripts under a key made from the current
 * session's account and a group name. Each call creates the NBDataTabel on first use. The calls
 * without a group (loadMsg, save, delete) use the group "default". Rows written by saveDatasToDB
 * are read back by getDatasFromDB under the same key, so a session change yields a different key
 * and different rows.
 */
package com.tencent.grobot.nb.modules;

import com.tencent.grobot.biz.Session;
import com.tencent.grobot.biz.Sessions;
import com.tencent.grobot.biz.xy.XYBaseSession;
import com.tencent.grobot.nb.db.NBDataTabel;
import com.tencent.grobot.nb.model.NBStoreModel;
import com.tencent.grobot_hippy.mtt.hippy.HippyEngineContext;
import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyMethod;
import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyArray;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyMap;
import com.tencent.grobot_hippy.mtt.hippy.modules.Promise;
import com.tencent.grobot_hippy.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.up.nb.core.utils.TLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 按账号和分组存储消息
 */
@HippyNativeModule(name = XYStoreModule.CLASSNAME)
public class XYStoreModule extends HippyNativeModuleBase {
    static final String CLASSNAME = "XYStoreModule";
    /**
     * Created by the first load, save or delete call and reused by every later call on this module
     * instance.
     */
    NBDataTabel nbDataTabel;

    public XYStoreModule(HippyEngineContext context) {
        super(context);

        TLog.i(CLASSNAME, "Enter");
    }

    /**
     * 获取newMsg
     *
     * @param number    返回条数
     * @param timestamp 可作为查询条件
     */
    @HippyMethod(name = "loadMsg")
    public void loadMsg(int number, long timestamp, Promise promise) {
        loadMsgWithGroup(number, "default", timestamp, promise);
    }

    /**
     * 获取group的newMsg
     *
     * @param number    返回条数
     * @param group     msg组
     * @param timestamp 可作为查询条件
     */
    @HippyMethod(name = "loadMsgWithGroup")
    public void loadMsgWithGroup(int number, String group, long timestamp, Promise promise) {
        TLog.i(CLASSNAME, "loadMsg : timestamp = " + timestamp);
        if (nbDataTabel == null) {
            nbDataTabel = new NBDataTabel();
        }
        // Passes key, timestamp and row limit to the table, which decides how timestamp filters. A
        // null or empty result rejects with code "1" as a string instead of resolving an empty
        // array.
        ArrayList<NBStoreModel> result = nbDataTabel.getDatasFromDB(getStoreKey(group), timestamp, number);
        HippyArray hippyArray = new HippyArray();
        if (result != null && result.size() > 0) {
            for (NBStoreModel p : result) {
                HippyMap data = new HippyMap();
                data.pushLong("timestamp", p.timestamp);
                data.pushString("value", p.value);
                hippyArray.pushMap(data);
            }
            promise.resolve(hippyArray);
        } else {
            HippyMap errorMsg = new HippyMap();
            errorMsg.pushString("code", "1");
            promise.reject(errorMsg);
        }
    }

    /**
     * 存储值
     */
    @HippyMethod(name = "save")
    public void save(HippyArray array, Promise promise) {
        saveWithGroup(array, "default", promise);
    }

    /**
     * 存储group的值
     *
     * @param array 内含 timestamp(时间戳)，value
     */
    @HippyMethod(name = "saveWithGroup")
    public void saveWithGroup(HippyArray array, String group, Promise promise) {
        TLog.i(CLASSNAME, "saveWithGroup : size = " + (array == null ? 0 : array.size()));
        if (nbDataTabel == null) {
            nbDataTabel = new NBDataTabel();
        }
        if (array != null && array.size() != 0) {
            List<NBStoreModel> result = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {

                HippyMap obj = array.getMap(i);
                if (obj != null) {
                    NBStoreModel model = new NBStoreModel();
                    // Adds the element's index to its timestamp, so items in one batch that share
                    // a timestamp are stored with distinct ones. Example: three items stamped 1000
                    // become 1000, 1001 and 1002. A null element is skipped but still advances the
                    // index.
                    model.timestamp = obj.getLong("timestamp") + i;
                    model.value = obj.getString("value");
                    result.add(model);
                }
            }
            if (result.size() > 0) {
                nbDataTabel.saveDatasToDB(getStoreKey(group), result);
            }
        }
        // Resolves null even when nothing was written, such as a null or empty array or one whose
        // elements are all null.
        promise.resolve(null);
    }

    public String getStoreKey(String groupName) {
        // Example: openid abc, roleId 7 and group default give abc_7_default.
        return account() + "_" + groupName;
    }

    /**
     * 按照timestamp删除消息
     */
    @HippyMethod(name = "delete")
    public void delete(long timestamp, Promise promise) {
        TLog.i(CLASSNAME, "delete ");
        if (nbDataTabel == null) {
            nbDataTabel = new NBDataTabel();
        }
        // Deletes only within the default group and resolves whatever deleteData returns.
        promise.resolve(nbDataTabel.deleteData(getStoreKey("default"), timestamp));
    }

    private String account() {
        // Any session that is not an XYBaseSession, including none, maps to the fixed account
        // "unkonwn", so all such calls share one key per group.
        Session session = Sessions.get("current_session");
        if (session instanceof XYBaseSession) {
            XYBaseSession xySession = (XYBaseSession) session;
            return xySession.openid() + "_" + xySession.roleId();
        }
        return "unkonwn";
    }
}
