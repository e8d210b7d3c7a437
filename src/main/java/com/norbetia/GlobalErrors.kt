package com.norbetia

/**
 * Errors that any module can report to JavaScript, by name.
 */
enum class GlobalErrors {
    MISSING_REQUIRED_PARAMETER,
    INITIALIZATION_FAILED,
    USER_CANCELLATION,
    NOT_SUPPORTED
}
