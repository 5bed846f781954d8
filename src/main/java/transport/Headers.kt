package transport

/** Header names and values, kept as bytes in the order they were added. */
class Headers {

    private val names = ArrayList<ByteArray>()
    private val values = ArrayList<ByteArray>()

    val size: Int get() = names.size

    fun keyBytes(i: Int): ByteArray = names[i]

    fun put(key: HeaderKey, value: String) {
        // Names are encoded as ISO-8859-1, one byte per char, so lookup compares bytes.
        names.add(key.name.toByteArray(Charsets.ISO_8859_1))
        values.add(key.marshaller.toBytes(value))
    }

    /** The last value added under the key's name, decoded by its marshaller, or null. */
    operator fun get(key: HeaderKey): String? {
        val name = key.name.toByteArray(Charsets.ISO_8859_1)
        // Searches from the end, so among duplicate names the latest value wins.
        for (i in names.indices.reversed()) {
            if (names[i].contentEquals(name)) return key.marshaller.parse(values[i])
        }
        return null
    }

    companion object {
        val asciiMarshaller = object : HeaderMarshaller {
            // Characters outside US-ASCII become '?' here, so they do not round-trip.
            override fun toBytes(value: String) = value.toByteArray(Charsets.US_ASCII)
            override fun parse(bytes: ByteArray) = String(bytes, Charsets.US_ASCII)
        }
    }
}
