/*
 * Stores users in table users, keyed by id, with kode_hak_akses holding the role code; getAll
 * sorts by email.
 */
package snr.keikopos.db.dao

import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.UserEntity
import java.sql.ResultSet

class UserDao(private val db: AppDatabase) {
    init {
        db.exec("CREATE TABLE IF NOT EXISTS users (id TEXT PRIMARY KEY, email TEXT NOT NULL, nama TEXT NOT NULL, kode_hak_akses TEXT NOT NULL)")
    }

    private fun map(rs: ResultSet) = UserEntity(rs.getString("id"), rs.getString("email"), rs.getString("nama"), rs.getString("kode_hak_akses"))

    fun getAll(): List<UserEntity> = db.query("SELECT * FROM users ORDER BY email", map = ::map)
    /**
     * email is not unique in the table, so with duplicates this returns whichever matching row
     * SQLite yields first; null when none match.
     */
    fun getByEmail(email: String): UserEntity? = db.query("SELECT * FROM users WHERE email = ?", email, map = ::map).firstOrNull()
    fun upsert(e: UserEntity) =
        db.exec("INSERT OR REPLACE INTO users (id, email, nama, kode_hak_akses) VALUES (?, ?, ?, ?)", e.id, e.email, e.nama, e.kodeHakAkses)
    fun delete(id: String) = db.exec("DELETE FROM users WHERE id = ?", id)
}
