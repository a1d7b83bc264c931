package elrovio.clients

/**
 * The HTTP status codes that StravaClient matches on.
 */
trait HttpStatus {
  final val OK = 200
}
