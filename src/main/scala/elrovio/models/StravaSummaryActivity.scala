package elrovio.models

import play.api.libs.json._

import java.time.Instant

/**
 * One activity of the athlete's activity list. Field names must match the JSON keys.
 */
case class StravaSummaryActivity(id: Long,
                                 name: String,
                                 sport_type: String,
                                 start_date: Instant,
                                 distance: Double,
                                 moving_time: Int,
                                 elapsed_time: Int,
                                 total_elevation_gain: Double)

object StravaSummaryActivity {
  implicit val stravaSummaryActivityReads = Json.reads[StravaSummaryActivity]
}
