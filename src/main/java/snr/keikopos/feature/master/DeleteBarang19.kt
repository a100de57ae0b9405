package snr.keikopos.feature.master

/**
 * Runs the delete block once in the caller's coroutine; failures propagate unchanged.
 */
suspend fun suspendDeleteBarang19(deleteBarang: suspend () -> Unit) = deleteBarang()
