/*
 * Runs the given suspending delete action and adds no logic of its own.
 */
package snr.keikopos.feature.master

suspend fun deleteBarang(delete: suspend () -> Unit) = delete()
