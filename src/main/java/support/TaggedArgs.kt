package support

/** Three values handed on together, with a tag. */
data class TaggedArgs(val first: Any?, val second: Any?, val third: Any?, val tag: Int)
