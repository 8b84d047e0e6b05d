/*
 * Moves network screen state through a Bundle. Three builders write separate key sets: playback
 * flags, an archive show with its program, or a guide EPG. newInstance reads every key and
 * substitutes null or false for anything absent. It therefore always returns an instance, and only
 * the fields written by the matching builder are set.
 */
package com.garlavo.android.nfl.library.bean.arguments;

import android.os.Bundle;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.bean.AppConfig.AppConfig_Shows;
import com.garlavo.android.nfl.library.bean.network.Epgs;
import com.garlavo.android.nfl.library.bean.network.Program;
import com.garlavo.common.application.extra.Extras;

public class NetworkArguments {
    public final AppConfig_Shows.Show archive;
    public final Program program;
    public final Epgs epg;
    public final boolean autoPlay;
    public final boolean selectable;
    public final boolean fullscreen;

    /**
     * Accepts a null bundle and then returns an instance whose object fields are null and whose
     * flags are false.
     */
    public static NetworkArguments newInstance(Bundle arguments) {
        AppConfig_Shows.Show tempArchive = arguments != null ?
                (AppConfig_Shows.Show)arguments.getSerializable(Extras.key(K.NETWORK.ARCHIVE_SHOW))
                : null;

        Program tempProgram = arguments != null ?
                (Program)arguments.getSerializable(Extras.key(K.NETWORK.ARCHIVE_PROGRAM))
                : null;

        Epgs tempEpg = arguments != null ?
                (Epgs)arguments.getSerializable(Extras.key(K.NETWORK.GUIDE))
                : null;

        boolean tempPlay = arguments != null && arguments.getBoolean(Extras.key(K.NETWORK.AUTO_PLAY));

        boolean tempSelector = arguments != null && arguments.getBoolean(Extras.key(K.NETWORK.SELECTABLE));

        boolean fullscreen = arguments != null && arguments.getBoolean(Extras.key(K.NETWORK.FULLSCREEN));

        return new NetworkArguments(tempArchive, tempProgram, tempEpg, tempPlay, tempSelector, fullscreen);
    }

    public static Bundle createNetworkBundle(boolean autoPlay, boolean selectable) {
        // Full screen defaults to false.
        return createNetworkBundle(autoPlay, selectable, false);
    }

    public static Bundle createNetworkBundle(boolean autoPlay, boolean selectable, boolean isFullScreen) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(Extras.key(K.NETWORK.AUTO_PLAY), autoPlay);
        bundle.putBoolean(Extras.key(K.NETWORK.SELECTABLE), selectable);
        bundle.putBoolean(Extras.key(K.NETWORK.FULLSCREEN), isFullScreen);
        return bundle;
    }

    /**
     * Writes no flags, so an instance read from this bundle has autoPlay, selectable and
     * fullscreen all false.
     */
    public static Bundle createNetworkArchiveBundle(AppConfig_Shows.Show arc, Program program) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(Extras.key(K.NETWORK.ARCHIVE_SHOW), arc);
        bundle.putSerializable(Extras.key(K.NETWORK.ARCHIVE_PROGRAM), program);
        return bundle;
    }

    /**
     * Only the guide is set. The archive and program read back as null.
     */
    public static Bundle createNetworkGuideBundle(Epgs epg) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(Extras.key(K.NETWORK.GUIDE), epg);
        return bundle;
    }


    private NetworkArguments(AppConfig_Shows.Show archive, Program program, Epgs epg, boolean autoPlay, boolean selectable, boolean fullscreen) {
        this.archive = archive;
        this.program = program;
        this.epg = epg;
        this.autoPlay = autoPlay;
        this.selectable = selectable;
        this.fullscreen = fullscreen;
    }
}
