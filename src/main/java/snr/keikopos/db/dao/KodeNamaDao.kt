package snr.keikopos.db.dao

import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.KodeNamaEntity
import java.sql.ResultSet

/** One DAO for the simple kode/nama master tables; table is a fixed name given by AppDatabase, never user input. */
class KodeNamaDao(private val db: AppDatabase, private val table: String) {
    init {
        db.exec("CREATE TABLE IF NOT EXISTS $table (kode TEXT PRIMARY KEY, nama TEXT NOT NULL)")
    }

    private fun map(rs: ResultSet) = KodeNamaEntity(rs.getString("kode"), rs.getString("nama"))

    fun getAll(): List<KodeNamaEntity> = db.query("SELECT * FROM $table ORDER BY kode", map = ::map)
    fun upsert(e: KodeNamaEntity) = db.exec("INSERT OR REPLACE INTO $table (kode, nama) VALUES (?, ?)", e.kode, e.nama)
    fun delete(kode: String) = db.exec("DELETE FROM $table WHERE kode = ?", kode)
}
