package com.mivorio.dev260045.app448077;

/**
 * Where a banner goes in a section's content layout.
 */
public enum AdPlacement {
  UP,
  DOWN,
  NONE
}
