/*
 * Holds distance samples as doubles with an original size; data defaults empty.
 */
package elrovio.models

case class DistanceStream(original_size: Int, data: Seq[Double] = Nil) extends Stream
