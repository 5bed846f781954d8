package injection

import loading.BundleLoader

/** Holds the app's shared parts. */
class Injector private constructor() {

    val loader = BundleLoader()

    companion object {
        // One eagerly made instance shared by all callers; the constructor is private.
        private val shared = Injector()

        fun instance() = shared
    }
}
