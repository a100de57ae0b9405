package snr.keikopos.db.entities

/** A posting key (kode) and the CoA account (kodeAkun) that its journal lines use. */
data class ConnectedAccountEntity(val kode: String, val nama: String, val kodeAkun: String)
