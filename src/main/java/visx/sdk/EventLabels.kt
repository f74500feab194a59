/*
 * Holds a string label map that starts with platform, SDK name and version entries; putLabel adds
 * or overwrites keys.
 */
package visx.sdk

class EventLabels {
    lateinit var labelsMap: MutableMap<String, String>

    init {
        initLabels()
    }

    fun initLabels() {
        labelsMap = HashMap()
        labelsMap["platform"] = "Android"
        labelsMap["sdkName"] = "VISX SDK"
        labelsMap["sdkVersion"] = "3.2.0"
    }

    fun putLabel(key: String, value: String) {
        labelsMap[key] = value
    }
}
