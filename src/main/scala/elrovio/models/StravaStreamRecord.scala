/*
 * Turns one time step of a raw Strava stream, given as a string-keyed map, into a typed record
 * tagged with an activity id. The companion's create looks up each known key and casts its value,
 * and only the time key is required.
 */
package elrovio.models

/**
 * Each sensor field is an Option, so a key missing from the raw map becomes None.
 */
case class StravaStreamRecord(stravaObjectId: Long,
                              timeIndexInSeconds: Int,
                              latitude: Option[Double] = None,
                              longitude: Option[Double] = None,
                              distanceMeters: Option[Double] = None,
                              altitudeMeters: Option[Double] = None,
                              temperatureCelsius: Option[Int] = None,
                              grade: Option[Double] = None,
                              velocityMetersPerSecond: Option[Double] = None,
                              heartRate: Option[Int] = None,
                              cadence: Option[Int] = None,
                              watts: Option[Int] = None,
                              moving: Option[Boolean] = None)

object StravaStreamRecord {
  /**
   * Throws NoSuchElementException if time is absent and ClassCastException if a value has a
   * different runtime type.
   */
  def create(activityId: Long, rawStream: Map[String, Any]): StravaStreamRecord = {
      StravaStreamRecord(
        activityId,
        rawStream("time").asInstanceOf[Int],
        rawStream.get("latLng").map(_.asInstanceOf[List[Double]].head),
        rawStream.get("latLng").map(_.asInstanceOf[List[Double]].last),
        rawStream.get("distance").map(_.asInstanceOf[Double]),
        rawStream.get("altitude").map(_.asInstanceOf[Double]),
        rawStream.get("temp").map(_.asInstanceOf[Int]),
        rawStream.get("grade").map(_.asInstanceOf[Double]),
        rawStream.get("velocity").map(_.asInstanceOf[Double]),
        rawStream.get("heartRate").map(_.asInstanceOf[Int]),
        rawStream.get("cadence").map(_.asInstanceOf[Int]),
        rawStream.get("watts").map(_.asInstanceOf[Int]),
        rawStream.get("moving").map(_.asInstanceOf[Boolean])
      )
  }
}
