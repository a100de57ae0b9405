/*
 * A lokasi, identified by kode, with a display nama and a tipe.
 */
package snr.keikopos.models

data class LokasiModel(val kode: String, val nama: String, val tipe: String)
