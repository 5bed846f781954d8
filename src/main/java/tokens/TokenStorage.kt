package tokens

import android.content.Context
import logging.Logger
import providers.ValueProvider

/** Stores a token in the SharedPreferences called [name]. */
class TokenStorage(context: Context, name: String) {

    /**
     * Looked up on each get, so preferences are opened only when first used.
     */
    val preferences = ValueProvider { context.getSharedPreferences(name, Context.MODE_PRIVATE) }

    companion object {
        val logger = Logger("TokenStorage")
    }
}
