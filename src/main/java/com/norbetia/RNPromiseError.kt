/*
 * Holds a code, a message and an optional exception used to reject React Native promises. Each
 * constructor converts any ErrorContext or GlobalErrors argument with toString, so code and
 * message are plain strings.
 */
package com.norbetia

 class RNPromiseError {
    val code: String
    val message: String
    /**
     * Stays null for the two-argument constructors and can be set only by a constructor, since the
     * setter is private.
     */
    var exception: Exception? = null
        private set

    constructor(code: String, message: String) {
        this.code = code
        this.message = message
    }

    constructor(errorContext: ErrorContext, message: GlobalErrors) {
        this.code = errorContext.toString()
        this.message = message.toString()
    }

    constructor(code: ErrorContext, message: String) {
        this.code = code.toString()
        this.message = message
    }

    constructor(errorContext: ErrorContext, message: String, exception: Exception?) {
        this.code = errorContext.toString()
        this.message = message
        this.exception = exception
    }

     constructor(errorContext: ErrorContext, message: GlobalErrors, exception: Exception?) {
         this.code = errorContext.toString()
         this.message = message.toString()
         this.exception = exception
     }

    constructor(code: GlobalErrors, message: String, exception: Exception?) {
        this.code = code.toString()
        this.message = message
        this.exception = exception
    }

     constructor(code: GlobalErrors, message: GlobalErrors, exception: Exception?) {
         this.code = code.toString()
         this.message = message.toString()
         this.exception = exception
     }
}
