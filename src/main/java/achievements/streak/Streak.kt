package achievements.streak

/** A stored login streak: when it started and when it was last active. */
data class Streak(val startTime: Long, val elapsedStart: Long)
