// A stand-in for Strava's API v3, the part that StravaClient calls, for machines that can't reach
// Strava. Every answer is computed from a JSON data file (see strava-data.json beside this file).
package stubs

import java.net.{InetSocketAddress, URLDecoder}
import java.nio.file.{Files, Paths}
import java.time.Instant

import com.sun.net.httpserver.{HttpExchange, HttpServer}
import play.api.libs.json._

object StravaApiStub {
  private val ActivityStreams = "/activities/(\\d+)/streams".r
  private val ActivityLaps = "/activities/(\\d+)/laps".r

  /**
   * Takes the port, the one access token it accepts, and the data file.
   */
  def main(args: Array[String]): Unit = {
    val Array(port, token, dataFile) = args
    val server = start(port.toInt, token, Json.parse(Files.readAllBytes(Paths.get(dataFile))))
    println(s"Strava API stand-in listening on http://localhost:${server.getAddress.getPort}")
  }

  /**
   * Serves data on localhost at port (0 takes a free one, read back from the server's address).
   */
  def start(port: Int, token: String, data: JsValue): HttpServer = {
    val server = HttpServer.create(new InetSocketAddress("localhost", port), 0)
    server.createContext("/", (exchange: HttpExchange) => {
      val (status, body) = answer(exchange, token, data)
      val bytes = Json.toBytes(body)
      exchange.getResponseHeaders.set("Content-Type", "application/json")
      exchange.sendResponseHeaders(status, bytes.length)
      exchange.getResponseBody.write(bytes)
      exchange.close()
    })
    server.start()
    server
  }

  private def fault(message: String, resource: String, field: String): JsValue =
    Json.obj("message" -> message,
      "errors" -> Json.arr(Json.obj("resource" -> resource, "field" -> field, "code" -> "invalid")))

  private def answer(exchange: HttpExchange, token: String, data: JsValue): (Int, JsValue) = {
    val query = Option(exchange.getRequestURI.getRawQuery).toSeq.flatMap(_.split("&")).map(_.split("=", 2))
      .collect { case Array(key, value) => key -> URLDecoder.decode(value, "UTF-8") }.toMap
    val activities = (data \ "activities").as[Seq[JsObject]]
    def startDate(activity: JsObject) = (activity \ "start_date").as[Instant]
    def withActivity(id: String)(found: JsObject => JsValue): (Int, JsValue) =
      activities.find(activity => (activity \ "id").as[Long].toString == id)
        .fold(404 -> fault("Record Not Found", "Activity", "id"))(activity => 200 -> found(activity))

    if (exchange.getRequestHeaders.getFirst("Authorization") != s"Bearer $token")
      401 -> fault("Authorization Error", "Athlete", "access_token")
    else exchange.getRequestURI.getPath match {
      case "/athlete" => 200 -> (data \ "athlete").get
      case "/athlete/activities" =>
        // The stub reads only before, page and per_page. Strava's activity list also takes an
        // after bound, which is ignored here, so every activity started before the before bound is
        // listed.
        val before = query.get("before").fold(Instant.MAX)(seconds => Instant.ofEpochSecond(seconds.toLong))
        val page = query.getOrElse("page", "1").toInt
        val perPage = query.getOrElse("per_page", "30").toInt
        val found = activities.filter(startDate(_).isBefore(before)).sortBy(-startDate(_).getEpochSecond)
        200 -> JsArray(found.slice((page - 1) * perPage, page * perPage).map(_ - "laps" - "streams"))
      case ActivityStreams(id) => withActivity(id) { activity =>
        val keys = query.getOrElse("keys", "").split(",")
        JsObject(keys.flatMap { key =>
          (activity \ "streams" \ key).asOpt[JsArray].map { samples =>
            key -> Json.obj("data" -> samples, "series_type" -> "distance",
              "original_size" -> samples.value.size, "resolution" -> "high")
          }
        })
      }
      case ActivityLaps(id) => withActivity(id)(activity => (activity \ "laps").get)
      case _ => 404 -> fault("Record Not Found", "Path", "path")
    }
  }
}
