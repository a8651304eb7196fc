@file:JvmName("LiveAudioDurations")

package fi.selbenix.booklibraryui.liveaudio

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

// kotlin.time's Duration builder and sum under plain JVM names, so that the Java
// LiveAudioNowPlayingRefreshKt can call them (their own JVM names are mangled).

@JvmName("toDuration")
fun durationOf(value: Long, unit: DurationUnit): Duration = value.toDuration(unit)

@JvmName("plus")
fun sumOf(a: Duration, b: Duration): Duration = a + b
