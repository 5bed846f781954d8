package loading

import transport.ValueHolder

/** Loads the app bundle; [info] holds its path. */
class BundleLoader {
    /**
     * Starts at the default assets path; the holder lets it be changed later.
     */
    val info = ValueHolder("flutter_assets")
}
