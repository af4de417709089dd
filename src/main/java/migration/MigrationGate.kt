/*
 * Whether storage migration runs, as given by the StorageMigration flag.
 */
package migration

import flags.EngineFlags

object MigrationGate {
    fun isEnabled() = EngineFlags.get().isStorageMigrationEnabled()
}
