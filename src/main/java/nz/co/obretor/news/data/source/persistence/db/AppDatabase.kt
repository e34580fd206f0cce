package nz.co.obretor.news.data.source.persistence.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import nz.co.obretor.news.data.source.persistence.db.dao.DismissedNewsDao
import nz.co.obretor.news.data.source.persistence.db.entity.BreakingNewsDismissData
import nz.co.obretor.news.data.source.persistence.db.entity.LiveStreamDismissData

@Database(
    entities = [BreakingNewsDismissData::class, LiveStreamDismissData::class],
    version = 1,
    exportSchema = false
)
@TypeConverters(DateTimeConverters::class)
abstract class AppDatabase : RoomDatabase() {

    abstract fun dismissedNewsDao(): DismissedNewsDao
}
