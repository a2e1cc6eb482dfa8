/*
 * Builds a database record for the current work from its JSON config, background, thumbnail and
 * remark, optionally stores it, and returns the config either way.
 */
package cn.galrafen.cmaker.ui.edit

import android.util.Log
import cn.galrafen.cmaker.CMApplication
import cn.galrafen.cmaker.data.database.ElementInfo

/**
 * @param currentTime 更新时间
 * @param isSave      是否入数据库
 * @return 作品配置JSON
 */
suspend fun EditActivity.saveOpusElement(currentTime: String, isSave: Boolean): String {
    savedLastChanged = true
    val ele = ElementInfo()
    ele.config = getOpusJson()
    ele.bgId = bgResId
    Log.e("amos", "pic start")
    ele.cachedUri = createThumbnail(currentTime)
    Log.e("amos", "pic end")
    ele.updateTime = currentTime
    ele.remark = createRemark()
    if (isSave) {
        // An id of -1 means there is no record yet; an existing record keeps its stored creation
        // time, while a new one uses the update time.
        if (this.id != -1) {
            ele.id = this.id
            ele.createTime = CMApplication.appDataBase.eleDao().getEle(this.id).createTime
            CMApplication.appDataBase.eleDao().updateEleInfo(ele)
        } else {
            ele.createTime = ele.updateTime
            CMApplication.appDataBase.eleDao().insertAll(ele)
        }
    }
    return ele.config
}
