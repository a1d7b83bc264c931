/*
 * Holds moving flags as booleans with an original size; data defaults empty.
 */
package elrovio.models

case class MovingStream(original_size: Int, data: Seq[Boolean] = Nil) extends Stream
