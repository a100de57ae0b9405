/*
 * Keeps the chart of accounts in table coa, keyed by kode: getAll lists it sorted by kode, upsert
 * adds an account or overwrites the one with the same kode, and delete removes one.
 */
package snr.keikopos.db.dao

import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.CoaEntity
import java.sql.ResultSet

class CoaDao(private val db: AppDatabase) {
    init {
        db.exec("CREATE TABLE IF NOT EXISTS coa (kode TEXT PRIMARY KEY, nama TEXT NOT NULL, tipe TEXT NOT NULL)")
    }

    private fun map(rs: ResultSet) = CoaEntity(rs.getString("kode"), rs.getString("nama"), rs.getString("tipe"))

    fun getAll(): List<CoaEntity> = db.query("SELECT * FROM coa ORDER BY kode", map = ::map)
    fun upsert(e: CoaEntity) = db.exec("INSERT OR REPLACE INTO coa (kode, nama, tipe) VALUES (?, ?, ?)", e.kode, e.nama, e.tipe)
    fun delete(kode: String) = db.exec("DELETE FROM coa WHERE kode = ?", kode)
}
