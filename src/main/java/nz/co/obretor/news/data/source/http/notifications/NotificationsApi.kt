package nz.co.obretor.news.data.source.http.notifications

import io.reactivex.rxjava3.core.Single as RxSingle
import nz.co.obretor.news.data.source.http.dto.NotificationTokenRequest
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The notifications API; its client adds the API key header (NotificationApiInterceptor).
 */
interface NotificationsApi {

    @POST("mobile/api/notifications/v1/token")
    fun postToken(@Body request: NotificationTokenRequest): RxSingle<Response<ResponseBody>>
}
