package snr.keikopos.db.entities

/** A row of one of the simple master tables (jenis, customer, supplier, edc, biaya). */
data class KodeNamaEntity(val kode: String, val nama: String)
