package com.jalnetix.jalnetix.misc;

import androidx.core.content.FileProvider;

/**
 * No overrides, so it behaves exactly like FileProvider.
 */
public class PdfFileProvider extends FileProvider {

    // Empty subclass so this provider can be declared on its own in the AndroidManifest

}
