package migration

import flags.EngineFlags

/** Whether the game screen migrates the engine's shared storage when it starts. */
object MigrationGate {
    @JvmStatic
    fun isEnabled(): Boolean = EngineFlags.get().isStorageMigrationEnabled()
}
