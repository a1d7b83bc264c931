/*
 * Both fields default, so EmptyStream() carries size zero and no samples.
 */
package elrovio.models

case class EmptyStream(original_size: Int = 0, data: Seq[Any] = Nil) extends Stream
