/*
 * Sends fantasy make-my-pick requests on one fixed pool of ten threads shared by every instance.
 * Each instance holds an entry id and auth token. execute fills a config URL template with those
 * values plus the roster slot, player and week, then queues a runnable that parses the response
 * and discards it. The listener's onMakePickDone then runs on the pool thread, whether or not
 * parsing threw.
 */
package com.garlavo.android.nfl.library.assist;

import com.garlavo.android.nfl.library.bean.fantasy.FantasyMakeMyPicks;
import com.garlavo.android.nfl.library.ui.adapter.PicksAdapter;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FantasyPicksExecutorService {

    /**
     * Because the pool is static, every instance shares these ten threads, and further requests
     * wait in the executor's unbounded queue.
     */
    private final static ExecutorService sPoolExecutor = Executors.newFixedThreadPool(10);

    public static class FantasyPicksRunnable implements Runnable {

        private final String url;

        private final PicksAdapter.IMakePicksEventListener listener;

        public FantasyPicksRunnable(String url, PicksAdapter.IMakePicksEventListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                // The parsed result is thrown away, so the listener learns only that the request
                // ended, not whether it succeeded.
                CommonParser.parse(url, new FantasyMakeMyPicks());
            } catch (Exception e) {
                // failures are ignored; the listener is still notified
                return;
            } finally {
                if (listener != null) {
                    listener.onMakePickDone();
                }
            }
        }
    }

    public static FantasyPicksExecutorService newInstance(String entryId, String authToken){
        return new FantasyPicksExecutorService(entryId, authToken);
    }

    private final String entryId;

    private final String authToken;

    private FantasyPicksExecutorService(String entryId, String authToken) {
        this.entryId = entryId;
        this.authToken = authToken;
    }

    public void execute(String rosterSlotId, String playerId, String week, PicksAdapter.IMakePicksEventListener listener){
        // Each pair gives a placeholder name and its value for the fantasyMakeMyPicks config
        // template.
        final String url = ConfigManager.getValue("fantasyMakeMyPicks",
                null,
                new String[]{"entryId",entryId},
                new String[]{"week",week},
                new String[]{"rosterSlotId",rosterSlotId},
                new String[]{"playerId",playerId},
                new String[]{"authToken",authToken});
        sPoolExecutor.execute(new FantasyPicksRunnable(url, listener));
    }
}
