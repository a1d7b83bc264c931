/*
 * Wraps a Strava access token string in its own distinct type.
 */
package elrovio.models

case class StravaAccessToken(token: String)
