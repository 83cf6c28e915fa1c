package com.mivorio.dev260045.app448077;

/**
 * Base for the banner overlays AdNetworkChooser hands out; the same shape as AnimatedBanner.
 */
public abstract class BaseOverlay extends AnimatedBanner {
}
