/*
 * Base for ad sources, each holding a nullable, replaceable AdResult.
 */
package app.ads

import result.AdResult

abstract class AdSource {
    var adResult: AdResult? = null
}
