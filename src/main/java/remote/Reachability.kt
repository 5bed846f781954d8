package remote

/** Whether the network can be reached. */
enum class Reachability {
    /**
     * Just two states; the unknown state is kept by OnlineState.
     */
    REACHABLE,
    UNREACHABLE,
}
