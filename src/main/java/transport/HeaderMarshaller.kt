package transport

/** Turns a header value into bytes and back. */
interface HeaderMarshaller {
    /**
     * parse should invert toBytes, so a stored value reads back unchanged.
     */
    fun toBytes(value: String): ByteArray
    fun parse(bytes: ByteArray): String
}
