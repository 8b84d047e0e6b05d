/*
 * Callback for a recursive file walk; its return value steers descent.
 */
package com.garlavo.theme.skin.interfaces;

import java.io.File;

/**
 * Called by ThemeFileUtil.everyFileIn for each file and directory; false skips a directory.
 */
public interface EveryFileListener {
    boolean everyFileIn(File file);
}
