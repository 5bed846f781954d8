// Stand-in for the storage task whose lock, syncObject, guards its listener registry.
package com.google.firebase.storage

class StorageTask {
    val syncObject = Any()
}
