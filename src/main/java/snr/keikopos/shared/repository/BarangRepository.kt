/*
 * Stores barang and their quantity-based prices in two tables, which it creates when constructed.
 * Reads load a barang together with all its price rows, or list the live barang with their stock
 * added from the stock DAO. save writes the barang row and, when prices are given, swaps its whole
 * price set. delete only sets the flag.
 */
package snr.keikopos.shared.repository

import snr.keikopos.db.AppDatabase
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.v_BarangModel

/** Barang with their multi prices; a deleted barang stays in the table with is_deleted = 1. */
class BarangRepository(private val db: AppDatabase) {
    /**
     * IF NOT EXISTS makes the statements harmless on every construction, so each instance can be
     * used at once.
     */
    init {
        db.exec(
            "CREATE TABLE IF NOT EXISTS barang (kode TEXT PRIMARY KEY, nama TEXT NOT NULL, jenis TEXT NOT NULL, " +
                "satuan TEXT NOT NULL, harga_jual REAL NOT NULL, is_deleted INTEGER NOT NULL DEFAULT 0)"
        )
        db.exec(
            "CREATE TABLE IF NOT EXISTS barang_multi_price (id TEXT PRIMARY KEY, kode_barang TEXT NOT NULL, " +
                "qty_min REAL NOT NULL, harga REAL NOT NULL, is_deleted INTEGER NOT NULL DEFAULT 0)"
        )
    }

    fun getBarangByKode(kode: String): BarangModel? {
        // Prices are loaded first, flagged rows included, in ascending qty_min; if no barang has
        // this kode, they are discarded and null is returned.
        val prices = db.query("SELECT * FROM barang_multi_price WHERE kode_barang = ? ORDER BY qty_min", kode) {
            BarangMultiPriceModel(it.getString("id"), it.getString("kode_barang"), it.getDouble("qty_min"), it.getDouble("harga"), it.getInt("is_deleted"))
        }
        return db.query("SELECT * FROM barang WHERE kode = ?", kode) {
            BarangModel(
                it.getString("kode"), it.getString("nama"), it.getString("jenis"), it.getString("satuan"),
                it.getDouble("harga_jual"), it.getInt("is_deleted"), prices
            )
        }.firstOrNull()
    }

    fun getAllList(): List<v_BarangModel> {
        val stockDao = db.stockDao()
        // Rows with is_deleted = 1 are left out. Stock is summed per barang over its stock rows:
        // rows of 5 and 3 give 8, and no rows give 0.0.
        return db.query("SELECT * FROM barang WHERE is_deleted = 0 ORDER BY kode") {
            v_BarangModel(it.getString("kode"), it.getString("nama"), it.getString("jenis"), it.getString("satuan"), it.getDouble("harga_jual"), 0.0)
        }.map { b -> b.copy(stok = stockDao.getByBarang(b.kode).sumOf { it.qty }) }
    }

    /** Saves the barang (undeleting it) and replaces its multi prices with the given ones, when given. */
    fun save(m: BarangModel) {
        db.exec(
            "INSERT OR REPLACE INTO barang (kode, nama, jenis, satuan, harga_jual, is_deleted) VALUES (?, ?, ?, ?, ?, 0)",
            m.kode, m.nama, m.jenis, m.satuan, m.hargaJual
        )
        // A null list leaves the stored prices untouched, while an empty list deletes them all.
        val prices = m.multiPrices ?: return
        db.exec("DELETE FROM barang_multi_price WHERE kode_barang = ?", m.kode)
        prices.forEach {
            db.exec(
                "INSERT OR REPLACE INTO barang_multi_price (id, kode_barang, qty_min, harga, is_deleted) VALUES (?, ?, ?, ?, ?)",
                it.id, m.kode, it.qtyMin, it.harga, it.isDeleted
            )
        }
    }

    /**
     * Only the barang row is flagged; its price rows stay, and a later save with the same kode
     * clears the flag.
     */
    fun delete(kode: String) = db.exec("UPDATE barang SET is_deleted = 1 WHERE kode = ?", kode)
}
