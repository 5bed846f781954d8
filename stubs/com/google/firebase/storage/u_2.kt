// Stand-in for the storage task whose lock, a, guards its listener registry.
package com.google.firebase.storage

class u_2 {
    val a = Any()
}
