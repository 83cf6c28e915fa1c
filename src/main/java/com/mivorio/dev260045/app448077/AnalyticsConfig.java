package com.mivorio.dev260045.app448077;

/**
 * Analytics settings. The app sends no analytics, so the check has nothing to load.
 */
final class AnalyticsConfig {

  private AnalyticsConfig() {
  }

  static void check() {
  }
}
