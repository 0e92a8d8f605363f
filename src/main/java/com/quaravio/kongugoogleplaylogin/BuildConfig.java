package com.quaravio.kongugoogleplaylogin;

public final class BuildConfig {
}
