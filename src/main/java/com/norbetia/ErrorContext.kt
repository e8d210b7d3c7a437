package com.norbetia

/**
 * Where an error reported to JavaScript comes from. RNPromiseError sends the name as the code.
 */
enum class ErrorContext {
    DATA_COLLECTOR_ISSUE,
    PAY_PAL_ISSUE,
    GOOGLE_PAY_ISSUE
}
