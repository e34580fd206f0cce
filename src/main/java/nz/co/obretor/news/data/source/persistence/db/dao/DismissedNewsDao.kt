package nz.co.obretor.news.data.source.persistence.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Completable
import io.reactivex.Observable
import nz.co.obretor.news.data.source.persistence.db.entity.BreakingNewsDismissData
import nz.co.obretor.news.data.source.persistence.db.entity.LiveStreamDismissData
import org.threeten.bp.ZonedDateTime

/**
 * The Observable queries emit again whenever their table changes; dismissing an id twice replaces
 * the row with the newer date.
 */
@Dao
interface DismissedNewsDao {

    @Query("SELECT COUNT(*) FROM dismissed_news WHERE id = :storyId")
    fun countBreakingNewsDismissed(storyId: String): Observable<Int>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertBreakingNewsDismissal(data: BreakingNewsDismissData): Completable

    @Query("DELETE FROM dismissed_news WHERE date < :date")
    fun deleteBreakingNews(date: ZonedDateTime): Completable

    @Query("DELETE FROM dismissed_news")
    fun deleteAllBreakingNews(): Completable

    @Query("SELECT id FROM dismissed_live")
    fun getDismissedLiveStreamIds(): Observable<List<String>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLiveStreamDismissal(data: LiveStreamDismissData): Completable

    @Query("DELETE FROM dismissed_live WHERE date < :date")
    fun deleteLiveStreams(date: ZonedDateTime): Completable

    @Query("DELETE FROM dismissed_live")
    fun deleteAllLiveStreams(): Completable
}
