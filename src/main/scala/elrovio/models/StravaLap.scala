package elrovio.models

import play.api.libs.json._

import java.time.Instant

/**
 * One lap of an activity; start_index and end_index point into its streams.
 */
case class StravaLap(id: Long,
                     name: String,
                     lap_index: Int,
                     start_date: Instant,
                     distance: Double,
                     moving_time: Int,
                     elapsed_time: Int,
                     start_index: Int,
                     end_index: Int)

object StravaLap {
  implicit val stravaLapReads = Json.reads[StravaLap]
}
