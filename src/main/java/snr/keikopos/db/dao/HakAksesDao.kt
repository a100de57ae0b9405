/*
 * Stores roles in table hak_akses, keyed by kode, with akses kept as a single comma-separated
 * text. getByKode returns null for an unknown kode; upsert overwrites the row with the same kode,
 * replacing its whole akses list.
 */
package snr.keikopos.db.dao

import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.HakAksesEntity
import java.sql.ResultSet

class HakAksesDao(private val db: AppDatabase) {
    init {
        db.exec("CREATE TABLE IF NOT EXISTS hak_akses (kode TEXT PRIMARY KEY, nama TEXT NOT NULL, akses TEXT NOT NULL)")
    }

    private fun map(rs: ResultSet) = HakAksesEntity(rs.getString("kode"), rs.getString("nama"), rs.getString("akses"))

    fun getAll(): List<HakAksesEntity> = db.query("SELECT * FROM hak_akses ORDER BY kode", map = ::map)
    fun getByKode(kode: String): HakAksesEntity? = db.query("SELECT * FROM hak_akses WHERE kode = ?", kode, map = ::map).firstOrNull()
    fun upsert(e: HakAksesEntity) =
        db.exec("INSERT OR REPLACE INTO hak_akses (kode, nama, akses) VALUES (?, ?, ?)", e.kode, e.nama, e.akses)
    fun delete(kode: String) = db.exec("DELETE FROM hak_akses WHERE kode = ?", kode)
}
