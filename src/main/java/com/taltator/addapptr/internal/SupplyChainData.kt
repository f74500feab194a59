/*
 * Holds a domain and an account id as a pair.
 */
package com.taltator.addapptr.internal

class SupplyChainData(
    val domain: String,
    val accountId: String
)
