package com.quaravio.base.userpayment;

/**
 * Result of a sign out (account deletion); the server sends no fields.
 */
public class KonguSignOutResult {
}
