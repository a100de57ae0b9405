package snr.keikopos.db

import snr.keikopos.shared.repository.RepositorySwitcher

/** The program's one set of repositories, over the local database. */
object RepositoryHelper {
    val switcher: RepositorySwitcher by lazy { RepositorySwitcher(DatabaseHelper.database) }
}
