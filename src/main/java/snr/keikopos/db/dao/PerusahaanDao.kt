/*
 * Stores company records in table perusahaan, keyed by id, and lists them by nama. isPkp lives in
 * an INTEGER column: AppDatabase.bind writes the Boolean as 1 or 0, and map reads the column back
 * as true only when it holds 1.
 */
package snr.keikopos.db.dao

import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.PerusahaanEntity
import java.sql.ResultSet

class PerusahaanDao(private val db: AppDatabase) {
    init {
        db.exec(
            "CREATE TABLE IF NOT EXISTS perusahaan (id TEXT PRIMARY KEY, nama TEXT NOT NULL, slogan TEXT NOT NULL, " +
                "alamat TEXT NOT NULL, telepon TEXT NOT NULL, is_pkp INTEGER NOT NULL, email TEXT NOT NULL, tipe_usaha TEXT NOT NULL)"
        )
    }

    private fun map(rs: ResultSet) = PerusahaanEntity(
        rs.getString("id"), rs.getString("nama"), rs.getString("slogan"), rs.getString("alamat"),
        rs.getString("telepon"), rs.getInt("is_pkp") == 1, rs.getString("email"), rs.getString("tipe_usaha")
    )

    fun getAll(): List<PerusahaanEntity> = db.query("SELECT * FROM perusahaan ORDER BY nama", map = ::map)
    /**
     * Overwrites every column of the row with the same id.
     */
    fun upsert(e: PerusahaanEntity) = db.exec(
        "INSERT OR REPLACE INTO perusahaan (id, nama, slogan, alamat, telepon, is_pkp, email, tipe_usaha) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
        e.id, e.nama, e.slogan, e.alamat, e.telepon, e.isPkp, e.email, e.tipeUsaha
    )
    fun delete(id: String) = db.exec("DELETE FROM perusahaan WHERE id = ?", id)
}
