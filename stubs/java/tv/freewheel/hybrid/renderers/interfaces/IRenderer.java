/*
 * Stand-in for the FreeWheel hybrid ad SDK, which is not served by Maven Central: only the members
 * the project calls, doing no ad work.
 */
package tv.freewheel.hybrid.renderers.interfaces;

import java.util.HashMap;

/**
 * An ad renderer the SDK loads and drives.
 */
public interface IRenderer {
    void load(IRendererContext rendererContext);

    void start();

    void pause();

    void resume();

    void stop();

    void dispose();

    double getDuration();

    double getPlayheadTime();

    HashMap<String, String> getModuleInfo();

    void resize();
}
