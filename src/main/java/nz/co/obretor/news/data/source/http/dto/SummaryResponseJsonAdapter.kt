/*
 * Converts a JSON object to and from SummaryResponse. Each value is handed to a per-type adapter
 * that Moshi resolves once, in the constructor. While reading, fromJson clears one bit of a mask
 * for each defaulted key it meets. It then calls the primary constructor when every such key was
 * present. Otherwise it calls Kotlin's synthetic defaults constructor by reflection and caches
 * that constructor across calls. Writing emits the seven keys in a fixed order from the raw
 * properties.
 */
package nz.co.obretor.news.data.source.http.dto

import nz.co.obretor.news.data.model.BreakingNews
import nz.co.obretor.news.data.model.GoogleAnalyticsConfig
import nz.co.obretor.news.data.model.LiveSchedule
import nz.co.obretor.news.data.model.NotificationTopic
import nz.co.obretor.news.data.model.PopupMessage
import nz.co.obretor.news.data.model.SectionInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SummaryResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SummaryResponse>() {
  /**
   * The order of these names must match the indexes in fromJson's when branches, because
   * selectName returns the position of the matched name, so "popups" gives 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "sections",
      "breaking",
      "liveSchedule",
      "popups",
      "analyticsConfig",
      "notificationTopics",
      "shortcuts"
  )
  /**
   * Adapters are looked up here rather than per call, so building this adapter fails at once if
   * Moshi cannot supply an adapter for any of these types.
   */
  private val nullableListOfSectionInfoAdapter: JsonAdapter<List<SectionInfo>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SectionInfo::class.java),
          emptySet(), "_sections")
  private val nullableBreakingNewsAdapter: JsonAdapter<BreakingNews?> =
      moshi.adapter(BreakingNews::class.java, emptySet(), "breakingNews")
  private val nullableListOfLiveScheduleAdapter: JsonAdapter<List<LiveSchedule>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, LiveSchedule::class.java),
          emptySet(), "liveSchedule")
  private val nullableListOfPopupMessageAdapter: JsonAdapter<List<PopupMessage>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PopupMessage::class.java),
          emptySet(), "popupMessages")
  private val nullableGoogleAnalyticsConfigAdapter: JsonAdapter<GoogleAnalyticsConfig?> =
      moshi.adapter(GoogleAnalyticsConfig::class.java, emptySet(), "analyticsConfig")
  private val nullableListOfNotificationTopicAdapter: JsonAdapter<List<NotificationTopic>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, NotificationTopic::class.java),
          emptySet(), "notificationTopics")
  private val nullableListOfSectionAdapter: JsonAdapter<List<SectionInfo.Section>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SectionInfo.Section::class.java),
          emptySet(), "shortcuts")

  /**
   * Holds the reflective constructor after its first lookup. Volatile means a racing thread may
   * repeat the lookup, but it always sees either null or a complete reference.
   */
  @Volatile
  private var constructorRef: Constructor<SummaryResponse>? = null

  override fun toString(): String = buildString(37) {
    append("GeneratedJsonAdapter(").append("SummaryResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): SummaryResponse {
    // Starts with every bit set. Bits 1 to 6 stand for breaking (2), liveSchedule (4), popups (8),
    // analyticsConfig (16), notificationTopics (32) and shortcuts (64). Bit 0 is never cleared
    // because sections has no default.
    var mask0 = -1
    var sections: List<SectionInfo>? = null
    var breakingNews: BreakingNews? = null
    var liveSchedule: List<LiveSchedule>? = null
    var popupMessages: List<PopupMessage>? = null
    var analyticsConfig: GoogleAnalyticsConfig? = null
    var notificationTopics: List<NotificationTopic>? = null
    var shortcuts: List<SectionInfo.Section>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value is skipped along with the name, so the reader moves on to the next key.
          reader.skipValue()
        }
        // A missing or null "sections" key leaves this null, which the constructor accepts, so no
        // mask bit is tracked.
        0 -> sections = nullableListOfSectionInfoAdapter.fromJson(reader)
        1 -> {
          breakingNews = nullableBreakingNewsAdapter.fromJson(reader)
          // 2.inv() clears only bit 1. An explicit JSON null still clears it, so null is passed as
          // a real value.
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          liveSchedule = nullableListOfLiveScheduleAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          popupMessages = nullableListOfPopupMessageAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          analyticsConfig = nullableGoogleAnalyticsConfigAdapter.fromJson(reader)
          mask0 = mask0 and 16.inv()
        }
        5 -> {
          notificationTopics = nullableListOfNotificationTopicAdapter.fromJson(reader)
          mask0 = mask0 and 32.inv()
        }
        6 -> {
          shortcuts = nullableListOfSectionAdapter.fromJson(reader)
          mask0 = mask0 and 64.inv()
        }
      }
    }
    reader.endObject()
    // 0xffffff81 has bits 1 to 6 cleared, which means all six defaulted keys were seen. If only
    // "breaking" was missing, the mask is 0xffffff83 and the reflective branch runs.
    return if (mask0 == 0xffffff81.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      SummaryResponse(sections, breakingNews, liveSchedule, popupMessages, analyticsConfig,
          notificationTopics, shortcuts)
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<SummaryResponse> = this.constructorRef ?:
          SummaryResponse::class.java.getDeclaredConstructor(List::class.java, BreakingNews::class.java,
              List::class.java, List::class.java, GoogleAnalyticsConfig::class.java,
              List::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it
          }
      // Each set bit in the mask tells the synthetic constructor to use that parameter's default
      // instead of the passed value. The trailing null fills the marker parameter.
      localConstructor.newInstance(
          sections,
          breakingNews,
          liveSchedule,
          popupMessages,
          analyticsConfig,
          notificationTopics,
          shortcuts,
          mask0,
          null
      )
    }
  }

  /**
   * A null response is rejected, so callers that need to write null must wrap the adapter with
   * nullSafe().
   */
  override fun toJson(writer: JsonWriter, response: SummaryResponse?) {
    if (response == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("sections")
    // This writes the raw _sections list, so Unknown entries that the derived sections list hides
    // are written out unchanged.
    nullableListOfSectionInfoAdapter.toJson(writer, response._sections)
    writer.name("breaking")
    nullableBreakingNewsAdapter.toJson(writer, response.breakingNews)
    writer.name("liveSchedule")
    nullableListOfLiveScheduleAdapter.toJson(writer, response.liveSchedule)
    writer.name("popups")
    nullableListOfPopupMessageAdapter.toJson(writer, response.popupMessages)
    writer.name("analyticsConfig")
    nullableGoogleAnalyticsConfigAdapter.toJson(writer, response.analyticsConfig)
    writer.name("notificationTopics")
    nullableListOfNotificationTopicAdapter.toJson(writer, response.notificationTopics)
    writer.name("shortcuts")
    nullableListOfSectionAdapter.toJson(writer, response.shortcuts)
    writer.endObject()
  }
}
