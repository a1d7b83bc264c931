/*
 * Decodes a Strava API error body from JSON; the derived StravaApiFault Reads relies on the
 * FaultError Reads for each entry in errors.
 */
package elrovio.models

import play.api.libs.json._

case class FaultError(resource: String, field: String, code: String)

object FaultError {
  implicit val faultErrorReads = Json.reads[FaultError] }

case class StravaApiFault(message: String, errors: Seq[FaultError])

object StravaApiFault {
  implicit val stravaApiFaultReads = Json.reads[StravaApiFault] }
