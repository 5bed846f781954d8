// Stand-in for the Play services null check that the dispatcher calls as H_2.g.
package com.google.android.gms.common.internal

object H_2 {
    /** Throws NullPointerException for null, else returns [value]. */
    fun <T> g(value: T?): T = value ?: throw NullPointerException()
}
