/*
 * Holds cadence samples as integers with an original size; data defaults empty.
 */
package elrovio.models

case class CadenceStream(original_size: Int, data: Seq[Int] = Nil) extends Stream
