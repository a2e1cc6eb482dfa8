/*
 * Room DAO for the element table: it reads all rows or one row by id, inserts, updates and deletes
 * ElementInfo entities, and reports how many rows an update changed.
 */
package cn.galrafen.cmaker.data.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface EleDao {

    @Query("SELECT * FROM element")
    fun getAll(): MutableList<ElementInfo>

    @Query("SELECT * FROM element WHERE id = :id")
    fun getEle(id: Int): ElementInfo

    @Insert
    fun insertAll(vararg eles: ElementInfo)

    /**
     * Rows are matched by primary key, and the returned Int is the number of rows changed, so 0
     * means no id matched.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateEleInfo(vararg eles: ElementInfo): Int

    @Delete
    fun delete(ele: ElementInfo)
}
