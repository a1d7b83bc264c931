/*
 * Fetches athlete, activity, stream and lap data from the Strava REST API and parses it into the
 * elrovio model types. Each fetch sends a GET with the injected bearer token and a ten-second
 * timeout. A response whose status matches OK is validated as JSON into the target model. Any
 * other status, or a body that fails validation, is logged and yields None instead of failing the
 * future. The paging methods issue one activities request per page concurrently and merge the
 * pages into a single sequence.
 */
package elrovio.clients

import javax.inject.{Inject, Singleton}

import com.typesafe.scalalogging.LazyLogging
import java.time.Instant
import java.time.Instant.now

import scala.concurrent.duration._
import akka.stream.SystemMaterializer
import akka.actor.ActorSystem
import play.api.libs.ws.StandaloneWSRequest
import play.api.libs.ws.ahc.StandaloneAhcWSClient
import play.shaded.ahc.org.asynchttpclient.{DefaultAsyncHttpClient, DefaultAsyncHttpClientConfig}
import play.api.libs.json._
import play.api.libs.ws.DefaultBodyReadables._
import play.api.libs.ws.JsonBodyReadables._

import scala.concurrent.{Future, blocking}
import scala.concurrent.ExecutionContext.Implicits.global
import elrovio.models._

@Singleton
class StravaClient @Inject() (accessToken: StravaAccessToken)
  extends LazyLogging
  with HttpStatus
{

  /**
   * Each client instance creates and owns this actor system and the materializer built on it;
   * close() is the only place that terminates them.
   */
  implicit val actorSystem = ActorSystem("elrovio-ws-client")
  implicit val materializer = SystemMaterializer(actorSystem).materializer

  /**
   * With retries turned off, a failed request fails its future at once. With the quiet period and
   * timeout at zero, shutdown does not wait.
   */
  val asyncHttpClientConfig = new DefaultAsyncHttpClientConfig.Builder()
    .setMaxRequestRetry(0)
    .setShutdownQuietPeriod(0)
    .setShutdownTimeout(0)
    .build()

  val asyncHttpClient = new DefaultAsyncHttpClient(asyncHttpClientConfig)
  val wsClient = new StandaloneAhcWSClient(asyncHttpClient)
  /**
   * Sent as per_page on every activities request, so each page holds at most this many entries.
   */
  val pageSize = 30
  /**
   * Read once, when the client is constructed, from the JVM system property strava.api.url;
   * without that property the public v3 base is used.
   */
  val apiUrl = sys.props.getOrElse("strava.api.url", "https://www.strava.com/api/v3")
  val requestTimeout = 10.seconds

  /**
   * The blocking close runs on the global pool. The actor system is terminated afterwards whether
   * or not the close succeeded, and the returned future keeps the close's own outcome.
   */
  def close(): Future[Unit] = Future { blocking { wsClient.close() }}
    .andThen { case _ => actorSystem.terminate() }

  /**
   * Makes a GET with no authorization header and prints the status text and body; nothing is
   * returned beyond completion.
   */
  def test() = {
    val request: StandaloneWSRequest = wsClient.url("http://www.google.com")
    val futureResponse: Future[StandaloneWSRequest#Response] = request.get()

    futureResponse.map { response =>
      val statusText: String = response.statusText
      val body = response.body[String]
      println(s"Got a response $statusText: $body")
    }
  }

  def getAthlete: Future[Option[StravaAthlete]] = {
    wsClient
      .url(s"${apiUrl}/athlete")
      .withHttpHeaders("Authorization" -> s"Bearer ${accessToken.token}")
      .withRequestTimeout(requestTimeout)
      .get()
      .map { response =>
        response.status match {
          case OK =>
            response.body[JsValue].validate[StravaAthlete] match {
              case JsSuccess(athlete, _) => Some(athlete)
              case e: JsError =>
                logger.error("Strava athlete api json response error: {}", e)
                None
            }
          case _ =>
            logger.error("Strava athlete api response not OK: {}", response)
            None
        }
      }
  }

  /**
   * With pages = 3, pages 1, 2 and 3 are requested at once. The first flatten drops pages that
   * came back None and the second joins the page sequences. A failed request fails the whole
   * result, and pages = 0 yields an empty sequence.
   */
  def getLatestActivities(pages: Int = 1): Future[IndexedSeq[StravaSummaryActivity]] = {
    val futures = (1 to pages).map { page => getActivities(page) }
    Future
      .sequence { futures }
      .map { _.flatten }
      .map { _.flatten }
  }

  /**
   * Same as getLatestActivities, except every page carries the given cutoff instead of the current
   * time.
   */
  def getPreviousActivities(pages: Int = 1, before: Instant): Future[IndexedSeq[StravaSummaryActivity]] = {
    val futures = (1 to pages).map { page => getActivities(page, before) }
    Future
      .sequence { futures }
      .map { _.flatten }
      .map { _.flatten }
  }

  def getActivities(page: Int = 1, before: Instant = now): Future[Option[Seq[StravaSummaryActivity]]] = {
    // The before parameter is whole epoch seconds, for example 1_600_000_000_999 ms becomes
    // 1600000000.
    val params = s"?page=${page}&per_page=${pageSize}&before=${(before.toEpochMilli / 1000).toInt}"
    val url = s"${apiUrl}/athlete/activities${params}"

    wsClient
      .url(url)
      .withHttpHeaders("Authorization" -> s"Bearer ${accessToken.token}")
      .withRequestTimeout(requestTimeout)
      .get()
      .map { response =>
        response.status match {
          case OK =>
            response.body[JsValue].validate[Seq[StravaSummaryActivity]] match {
              case JsSuccess(activities, _) =>
                Some(activities)
              case e: JsError =>
                logger.error("Strava activity api json response error: {}", e)
                None
            }
          case _ =>
            logger.error("Strava activity api response not OK: {}", response.body[String])
            None
        }
      }
  }

  def getActivityStreams(activityId: Long): Future[Option[Seq[StravaStreamRecord]]] = {
    // With key_by_type the streams come back as one object keyed by stream type. It is parsed as
    // StravaStreamData and then expanded into records tagged with activityId.
    val keys = "time,latlng,distance,altitude,velocity_smooth,heartrate,cadence,watts,temp,moving,grade_smooth"
    val url = s"${apiUrl}/activities/${activityId}/streams?keys=${keys}&key_by_type=true"
    wsClient
      .url(url)
      .withHttpHeaders("Authorization" -> s"Bearer ${accessToken.token}")
      .withRequestTimeout(requestTimeout)
      .get()
      .map { response =>
        response.status match {
          case OK =>
            response.body[JsValue].validate[StravaStreamData] match {
              case JsSuccess(streamData, _) =>
                Some(streamData.toActivityStreamRecords(activityId))
              case e: JsError =>
                logger.error("Strava activity stream api response error: {}", e)
                None
            }
          case _ =>
            logger.error("Strava activity stream api response not OK: {}", response.body[String])
            None
        }
      }
  }

  /**
   * Returns the laps in the order the JSON array lists them.
   */
  def getLaps(activityId: Long): Future[Option[Seq[StravaLap]]] = {
    val url = s"${apiUrl}/activities/${activityId}/laps"
    wsClient
      .url(url)
      .withHttpHeaders("Authorization" -> s"Bearer ${accessToken.token}")
      .withRequestTimeout(requestTimeout)
      .get()
      .map { response =>
        response.status match {
          case OK =>
            response.body[JsValue].validate[Seq[StravaLap]] match {
              case JsSuccess(laps, _) =>
                Some(laps)
              case e: JsError =>
                logger.error("Strava activity lap api response error: {}", e)
                None
            }
          case _ =>
            logger.error("Strava activity lap api response not OK: {}", response.body[String])
            None
        }
      }
  }
}
