/*
 * Adds no behavior of its own and inherits FileProvider's content-URI file sharing unchanged.
 */
package com.brisazo.android;

import androidx.core.content.FileProvider;

public final class ReportFileProvider extends FileProvider {
}
