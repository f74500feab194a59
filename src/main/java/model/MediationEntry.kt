package model

/** One mediation adapter named in a backfill answer, with its parameters. */
class MediationEntry(
    val className: String?,
    val packageName: String?,
    val label: String?,
    val parameters: MutableMap<String?, String?>?
)
