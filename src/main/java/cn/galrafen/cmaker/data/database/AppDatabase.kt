/*
 * Room database at schema version 3 that holds ElementInfo rows and exposes them through eleDao.
 */
package cn.galrafen.cmaker.data.database

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [(ElementInfo::class)], version = 3)
abstract class AppDatabase : RoomDatabase() {
    abstract fun eleDao(): EleDao
}
