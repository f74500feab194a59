package mraid.model

/** Texts of the dialog shown before a click-through leaves the app. */
class ExitAlertData(val title: String, val message: String, val negativeButton: String, val positiveButton: String)
