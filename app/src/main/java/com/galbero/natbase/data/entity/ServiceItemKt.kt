/*
 * Null-safe status checks: a null item or indent counts as neither on nor suspended, with case
 * ignored.
 */
@file:JvmName("ServiceItemKt")

package com.galbero.natbase.data.entity

fun ServiceItem?.isStatusOn() = this != null && indent.isStatusOn()

fun ServiceItem?.isStatusSuspend() = this != null && indent.isStatusSuspend()

fun Indent?.isStatusOn() = this != null && status.equals("on", true)

fun Indent?.isStatusSuspend() = this != null && status.equals("suspend", true)
