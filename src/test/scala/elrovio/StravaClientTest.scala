/*
 * Tests StravaClient end to end against a local HTTP server from StravaApiStub. The companion
 * object parses the shared data file and starts one server on a free port when it is first used.
 * withClient points each new client at a server through a system property and closes the client
 * afterwards. Every future is awaited for up to 30 seconds, so a hung call fails the test instead
 * of stalling it.
 */
package elrovio

import java.nio.file.{Files, Paths}
import java.time.Instant

import scala.concurrent.{Await, Future}
import scala.concurrent.duration._

import org.junit.Assert._
import org.junit.Test
import play.api.libs.json._

import elrovio.clients.StravaClient
import elrovio.models._
import stubs.StravaApiStub

class StravaClientTest {
  import StravaClientTest._

  @Test def getAthleteReadsTheAthleteOrNoneWhenRefused(): Unit = {
    assertEquals(Some((data \ "athlete").as[StravaAthlete]), withClient()(client => await(client.getAthlete)))
    assertEquals(None, withClient(token = "wrong")(client => await(client.getAthlete)))
  }

  @Test def getLatestActivitiesJoinsPagesNewestFirst(): Unit = {
    // There are 45 daily starts, beginning one day after the parsed instant. That is more than the
    // stub's default of 30 activities per page.
    val starts = (1 to 45).map(day => Instant.parse("2026-01-01T08:00:00Z").plusSeconds(day * 86400L))
    val activities = starts.zipWithIndex.map { case (start, id) =>
      Json.obj("id" -> id, "name" -> s"Ride $id", "sport_type" -> "Ride", "start_date" -> start,
        "distance" -> 1000.0, "moving_time" -> 200, "elapsed_time" -> 210, "total_elevation_gain" -> 3.0)
    }
    // This test starts a second stub on its own free port, with only these generated activities as
    // data.
    val port = StravaApiStub.start(0, token, Json.obj("activities" -> activities)).getAddress.getPort
    withClient(url = s"http://localhost:$port") { client =>
      // The stub lists activities newest first, so the expected start dates are the generated ones
      // reversed. An argument of 0 must give an empty result.
      assertEquals(starts.reverse, await(client.getLatestActivities(2)).map(_.start_date))
      assertEquals(Vector.empty, await(client.getLatestActivities(0)))
    }
  }

  @Test def getPreviousActivitiesKeepsThoseStartedBefore(): Unit = {
    val before = Instant.parse("2026-12-08T18:00:00Z")
    // Of the shared data file's activities, only 9003 is expected to have started before this
    // instant.
    assertEquals(Seq(9003L), withClient()(client => await(client.getPreviousActivities(1, before)).map(_.id)))
  }

  @Test def getActivitiesGivesEmptyPastTheEndAndNoneWhenRefused(): Unit = {
    // Page 2 lies past the end of the shared data, so the result is Some of an empty list. With a
    // wrong token the stub answers 401, and the client gives None.
    assertEquals(Some(Seq.empty), withClient()(client => await(client.getActivities(2))))
    assertEquals(None, withClient(token = "wrong")(client => await(client.getActivities())))
  }

  @Test def getActivityStreamsGivesARecordPerSample(): Unit = withClient() { client =>
    val ride = await(client.getActivityStreams(9001)).get
    assertEquals(Seq(0, 1, 2), ride.map(_.timeIndexInSeconds))
    // Index 2 is the ride's last sample, and every one of its stream fields is filled.
    assertEquals(StravaStreamRecord(9001, 2, Some(39.4702), Some(-0.3760), Some(24.6), Some(16.8), Some(13),
      Some(8.0), Some(12.5), Some(111), Some(88), Some(230), Some(true)), ride(2))
    val indoor = await(client.getActivityStreams(9002)).get
    assertEquals(Seq(Some(200), Some(240), Some(260)), indoor.map(_.watts))
    // The indoor activity has watts but no latlng stream, so no record has a latitude.
    assertTrue(indoor.forall(_.latitude.isEmpty))
    // The run's heartrate stream is one sample shorter than its time stream.
    assertEquals(Seq(Some(130), Some(142), None), await(client.getActivityStreams(9003)).get.map(_.heartRate))
    // Id 1 is not in the data, so the stub answers 404 and the client gives None.
    assertEquals(None, await(client.getActivityStreams(1)))
  }

  @Test def getLapsGivesTheActivitysLapsOrNoneForAnUnknownId(): Unit = withClient() { client =>
    assertEquals(Seq(1 -> 1, 2 -> 2), await(client.getLaps(9002)).get.map(lap => lap.lap_index -> lap.end_index))
    assertEquals(None, await(client.getLaps(1)))
  }

  @Test def closeTerminatesTheActorSystem(): Unit = {
    val client = new StravaClient(StravaAccessToken(token))
    await(client.close())
    // whenTerminated completes only after the actor system has shut down. If it never does, the
    // await throws a timeout and the test fails.
    await(client.actorSystem.whenTerminated)
  }

  @Test def modelRules(): Unit = {
    // A sample map with no time entry must throw.
    assertThrows(classOf[NoSuchElementException], () => StravaStreamRecord.create(1, Map("watts" -> 100)))
    val fault = """{"message": "Record Not Found", "errors": [{"resource": "Activity", "field": "id", "code": "invalid"}]}"""
    assertEquals(JsSuccess(StravaApiFault("Record Not Found", Seq(FaultError("Activity", "id", "invalid")))),
      Json.parse(fault).validate[StravaApiFault])
    // A fault that has a message but no errors array must fail validation.
    assertTrue(Json.obj("message" -> "Authorization Error").validate[StravaApiFault].isError)
  }
}

object StravaClientTest {
  val token = "test-token"
  /**
   * The path is resolved against the working directory, so tests must run from the project root.
   */
  val data = Json.parse(Files.readAllBytes(Paths.get("stubs/strava-data.json")))
  val apiUrl = s"http://localhost:${StravaApiStub.start(0, token, data).getAddress.getPort}"

  def await[T](future: Future[T]): T = Await.result(future, 30.seconds)

  def withClient[T](token: String = token, url: String = apiUrl)(use: StravaClient => T): T = {
    // System properties are shared across the JVM, so the URL set here also applies to any test
    // running at the same time.
    System.setProperty("strava.api.url", url)
    val client = new StravaClient(StravaAccessToken(token))
    // The close is awaited in finally, so the client's actor system is shut down even when the
    // test body throws.
    try use(client) finally await(client.close())
  }
}
