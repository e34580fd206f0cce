/*
 * Posts a device notification token to the notifications API.
 */
package nz.co.obretor.news.data.source.http.notifications

import io.reactivex.rxjava3.core.Single as RxSingle
import nz.co.obretor.news.data.source.http.HttpSource
import nz.co.obretor.news.data.source.http.dto.NotificationTokenRequest
import okhttp3.ResponseBody
import retrofit2.Response
import app.error.ErrorMapper

/**
 * Source to handle posting the notification token to the notifications API.
 */
class NotificationsSource(
    private val notificationsApi: NotificationsApi,
    errorAdapter: ErrorMapper
) : HttpSource(errorAdapter) {

    /**
     * Wraps the token in a NotificationTokenRequest and returns the raw Retrofit Response as the
     * API gives it. It skips the adaptAndCache step that NewsSource applies.
     */
    fun postToken(token: String): RxSingle<Response<ResponseBody>> =
        notificationsApi.postToken(NotificationTokenRequest(token))
}
