/*
 * Holds a Strava athlete profile and the Play JSON reader that builds it from a JSON object.
 */
package elrovio.models

import play.api.libs.json._

import java.time.Instant

/**
 * Field names match the JSON keys, so renaming a field changes which key the derived reader looks
 * up. Option fields may be absent or null.
 */
case class StravaAthlete(id: Long,
                         username: String,
                         resource_state: Int,
                         firstname: String,
                         lastname: String,
                         city: String,
                         state: String,
                         country: String,
                         sex: String,
                         premium: Boolean = false,
                         summit: Boolean = false,
                         created_at: Instant,
                         updated_at: Instant,
                         badge_type_id: Int,
                         profile_medium: String,
                         profile: String,
                         friend: Option[String] = None,
                         follower: Option[String] = None)

object StravaAthlete {
  /**
   * The macro-generated reader needs each non-Option key present, and reads the timestamps as
   * ISO-8601 strings.
   */
  implicit val stravaAthleteReads = Json.reads[StravaAthlete]
}
