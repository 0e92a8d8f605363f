package com.quaravio.kongufirebase;

public final class BuildConfig {
}
