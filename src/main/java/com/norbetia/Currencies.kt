package com.norbetia

/**
 * Currency codes used when JavaScript gives none. The name is the ISO 4217 code.
 */
enum class Currencies {
    GBP
}
