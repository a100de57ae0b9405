package snr.keikopos.feature.produksi

// Default key for list items: always null
object SpkListItemsDefaultKey : (Any?) -> Nothing? {
    /**
     * The Nothing? return type lets the compiler enforce null as the only result.
     */
    override fun invoke(item: Any?): Nothing? = null
}
