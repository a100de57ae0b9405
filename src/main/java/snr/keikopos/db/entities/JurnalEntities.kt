package snr.keikopos.db.entities

/** Journal header; noRef is the source document (the SPK number). */
data class JurnalHeadEntity(
    val id: String,
    val noRef: String,
    val tanggal: Long,
    val keterangan: String,
    val userId: String,
)

/** One journal line on an account (kodeAkun): debit or kredit. */
data class JurnalDetailEntity(
    val id: String,
    val jurnalId: String,
    val kodeAkun: String,
    val debit: Double,
    val kredit: Double,
)
