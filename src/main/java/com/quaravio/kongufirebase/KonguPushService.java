/*
 * Extends FirebaseMessagingService without overrides, so it keeps the library's default message
 * handling.
 */
package com.quaravio.kongufirebase;

import com.google.firebase.messaging.FirebaseMessagingService;

public class KonguPushService extends FirebaseMessagingService {
}
