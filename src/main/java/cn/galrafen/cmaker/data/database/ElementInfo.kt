package cn.galrafen.cmaker.data.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One saved work: the element config JSON, the background resource id (as text), the thumbnail
 * path, and the update/creation times in epoch milliseconds as text.
 */
@Entity(tableName = "element")
class ElementInfo {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    var config: String = ""
    var bgId: String? = null
    var cachedUri: String? = null
    var updateTime: String = ""
    var createTime: String? = null
    var remark: String = ""
}
