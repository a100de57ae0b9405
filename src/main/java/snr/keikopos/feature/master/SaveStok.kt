/*
 * Runs the given suspending save action and adds no logic of its own.
 */
package snr.keikopos.feature.master

suspend fun saveStok(save: suspend () -> Unit) = save()
