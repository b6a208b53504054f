package request

import app.filter.FileFilter

/** What a folder scan walks: the filter and how deep below each storage root. */
abstract class ScanRequest(val fileFilter: FileFilter) {
    abstract val depth: Int
}

class ShallowScanRequest(fileFilter: FileFilter) : ScanRequest(fileFilter) {
    override val depth = 0
}

class OneLevelScanRequest(fileFilter: FileFilter) : ScanRequest(fileFilter) {
    override val depth = 1
}

class DeepScanRequest(fileFilter: FileFilter) : ScanRequest(fileFilter) {
    override val depth = Int.MAX_VALUE
}
