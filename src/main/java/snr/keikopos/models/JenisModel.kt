/*
 * A jenis, identified by its kode and shown by its nama.
 */
package snr.keikopos.models

data class JenisModel(val kode: String, val nama: String)
