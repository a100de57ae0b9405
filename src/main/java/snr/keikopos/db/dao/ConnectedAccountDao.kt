/*
 * Maps each posting key to a CoA account in table connected_account, keyed by kode. Reads list all
 * rows sorted by kode or fetch one by kode; upsert overwrites a row with the same kode, and delete
 * removes it.
 */
package snr.keikopos.db.dao

import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.ConnectedAccountEntity
import java.sql.ResultSet

class ConnectedAccountDao(private val db: AppDatabase) {
    init {
        db.exec("CREATE TABLE IF NOT EXISTS connected_account (kode TEXT PRIMARY KEY, nama TEXT NOT NULL, kode_akun TEXT NOT NULL)")
    }

    private fun map(rs: ResultSet) = ConnectedAccountEntity(rs.getString("kode"), rs.getString("nama"), rs.getString("kode_akun"))

    fun getAll(): List<ConnectedAccountEntity> = db.query("SELECT * FROM connected_account ORDER BY kode", map = ::map)
    /**
     * Null when no row has that kode.
     */
    fun getByKode(kode: String): ConnectedAccountEntity? =
        db.query("SELECT * FROM connected_account WHERE kode = ?", kode, map = ::map).firstOrNull()
    fun upsert(e: ConnectedAccountEntity) =
        db.exec("INSERT OR REPLACE INTO connected_account (kode, nama, kode_akun) VALUES (?, ?, ?)", e.kode, e.nama, e.kodeAkun)
    fun delete(kode: String) = db.exec("DELETE FROM connected_account WHERE kode = ?", kode)
}
