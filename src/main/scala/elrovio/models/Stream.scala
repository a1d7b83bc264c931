package elrovio.models

/**
 * One stream of an activity as Strava sends it: its samples, and how many the activity has.
 */
trait Stream {
  def original_size: Int
  def data: Seq[Any]
}
