/*
 * Exposes include and exclude paths as ordered, duplicate-free sets.
 */
package app.filter

import java.util.LinkedHashSet

interface PathRules {
    val includes: LinkedHashSet<String>
    val excludes: LinkedHashSet<String>
}
