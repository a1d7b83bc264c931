/*
 * Holds position samples, each an inner sequence of doubles; data defaults empty.
 */
package elrovio.models

case class LatLngStream(original_size: Int, data: Seq[Seq[Double]] = Nil) extends Stream
