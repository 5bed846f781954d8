package transport

/** A header's name and the marshaller of its value. */
class HeaderKey(val name: String, val marshaller: HeaderMarshaller)
