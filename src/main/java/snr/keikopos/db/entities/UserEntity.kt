package snr.keikopos.db.entities

/** A user of the program; kodeHakAkses names its role (HakAksesEntity.kode). */
data class UserEntity(val id: String, val email: String, val nama: String, val kodeHakAkses: String)
