package elrovio.models

import play.api.libs.json._
import play.api.libs.functional.syntax._

/**
 * The streams of one activity, keyed by type. Only time is always sent; a type the activity lacks
 * is an EmptyStream.
 */
case class StravaStreamData(time: TimeStream,
                            latlng: Stream,
                            distance: Stream,
                            altitude: Stream,
                            velocity_smooth: Stream,
                            heartrate: Stream,
                            cadence: Stream,
                            watts: Stream,
                            temp: Stream,
                            moving: Stream,
                            grade_smooth: Stream) {

  /**
   * One record per time sample, each value under the key that StravaStreamRecord.create reads. A
   * stream shorter than time leaves its key out of the later samples.
   */
  def toActivityStreamRecords(activityId: Long): Seq[StravaStreamRecord] = {
    // create casts a latLng point to List, and the data is indexed once per sample.
    val streams = Seq(
      "latLng" -> latlng.data.map { case point: Seq[_] => point.toList },
      "distance" -> distance.data,
      "altitude" -> altitude.data,
      "velocity" -> velocity_smooth.data,
      "heartRate" -> heartrate.data,
      "cadence" -> cadence.data,
      "watts" -> watts.data,
      "temp" -> temp.data,
      "moving" -> moving.data,
      "grade" -> grade_smooth.data
    ).map { case (key, data) => key -> data.toIndexedSeq }

    time.data.toIndexedSeq.zipWithIndex.map { case (seconds, i) =>
      val sample = streams.collect { case (key, data) if i < data.length => key -> data(i) }
      StravaStreamRecord.create(activityId, sample.toMap + ("time" -> seconds))
    }
  }
}

object StravaStreamData {
  implicit val timeStreamReads = Json.reads[TimeStream]
  implicit val latLngStreamReads = Json.reads[LatLngStream]
  implicit val distanceStreamReads = Json.reads[DistanceStream]
  implicit val altitudeStreamReads = Json.reads[AltitudeStream]
  implicit val velocityStreamReads = Json.reads[VelocityStream]
  implicit val heartRateStreamReads = Json.reads[HeartRateStream]
  implicit val cadenceStreamReads = Json.reads[CadenceStream]
  implicit val wattsStreamReads = Json.reads[WattsStream]
  implicit val tempStreamReads = Json.reads[TempStream]
  implicit val movingStreamReads = Json.reads[MovingStream]
  implicit val gradeStreamReads = Json.reads[GradeStream]

  /**
   * A stream type missing from the JSON reads as EmptyStream.
   */
  private def stream[S <: Stream : Reads](key: String): Reads[Stream] =
    (__ \ key).readNullable[S].map(_.getOrElse(EmptyStream()))

  implicit val stravaStreamDataReads: Reads[StravaStreamData] = (
    (__ \ "time").read[TimeStream] and
      stream[LatLngStream]("latlng") and
      stream[DistanceStream]("distance") and
      stream[AltitudeStream]("altitude") and
      stream[VelocityStream]("velocity_smooth") and
      stream[HeartRateStream]("heartrate") and
      stream[CadenceStream]("cadence") and
      stream[WattsStream]("watts") and
      stream[TempStream]("temp") and
      stream[MovingStream]("moving") and
      stream[GradeStream]("grade_smooth")
    )(StravaStreamData.apply _)
}
