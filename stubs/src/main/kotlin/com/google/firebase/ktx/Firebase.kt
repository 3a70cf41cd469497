/*
 * Stand-in for Firebase's Kotlin entry object (firebase-common-ktx, not served by Maven Central), the
 * receiver of Firebase.dynamicLinks.
 */
package com.google.firebase.ktx

object Firebase
