/*
 * Prints the signed-in athlete and the latest activities, then, for the newest activity if there
 * is one, the activities before it, its stream records and its laps. Each request blocks for at
 * most 30 seconds. The client is closed in the finally block even when a call fails.
 */
package example

import scala.concurrent.{Await, Future}
import scala.concurrent.duration._

import elrovio.clients.StravaClient
import elrovio.models.StravaAccessToken

/**
 * Reads the signed-in athlete, their activities, and the newest one's streams and laps. Takes the
 * access token as its argument.
 */
object Example {
  def main(args: Array[String]): Unit = {
    val client = new StravaClient(StravaAccessToken(args(0)))
    def await[T](future: Future[T]): T = Await.result(future, 30.seconds)
    try {
      println(s"Athlete: ${await(client.getAthlete)}")
      val latest = await(client.getLatestActivities())
      println(s"Latest activities:${latest.map("\n  " + _).mkString}")
      latest.headOption.foreach { newest =>
        val previous = await(client.getPreviousActivities(1, newest.start_date))
        println(s"Activities before ${newest.start_date}:${previous.map("\n  " + _).mkString}")
        val records = await(client.getActivityStreams(newest.id))
        // records is an Option, so this prints the sample count and the first record wrapped in
        // Some, or None when the streams could not be read.
        println(s"Stream records: ${records.map(_.size)}, the first: ${records.flatMap(_.headOption)}")
        println(s"Laps: ${await(client.getLaps(newest.id))}")
      }
    } finally await(client.close())
  }
}
