package snr.keikopos.db.entities

/** An account of the chart of accounts. */
data class CoaEntity(val kode: String, val nama: String, val tipe: String)
