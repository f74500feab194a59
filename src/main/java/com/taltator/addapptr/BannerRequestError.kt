/*
 * A failed banner request, carried as a plain message string.
 */
package com.taltator.addapptr

class BannerRequestError(val message: String)
