/*
 * Holds time samples as integers with an original size; data defaults empty.
 */
package elrovio.models

case class TimeStream(original_size: Int, data: Seq[Int] = Nil) extends Stream
