package tv.freewheel.hybrid.renderers.metrics;

import java.util.HashMap;

import tv.freewheel.hybrid.ad.AdInstance;
import tv.freewheel.hybrid.ad.interfaces.IConstants;
import tv.freewheel.hybrid.ad.interfaces.IEvent;
import tv.freewheel.hybrid.ad.interfaces.IEventListener;
import tv.freewheel.hybrid.renderers.interfaces.IRenderer;
import tv.freewheel.hybrid.renderers.interfaces.IRendererContext;
import tv.freewheel.hybrid.utils.Logger;

public class MetricsRenderer implements IRenderer {
	/* Playback progress updates, used to determine playback duration */
	long startTps = Long.MIN_VALUE;
	long currentTps = Long.MIN_VALUE;
	double playHeadTime = -1;

	/* Quartile events, we need to fire these at the player ourselves */
	private int quartilesSent = -1;
	double duration = -1; // value from rendition
	IConstants constants;
	private IRendererContext rendererContext;

	protected Logger logger = Logger.getLogger(this);

	@Override
	public void load(IRendererContext rendererContext) {
		logger.debug("MetricsRenderer init");
		this.rendererContext = rendererContext;
		this.constants = this.rendererContext.getConstants();
		// advertise supported events
		this.rendererContext.setRendererCapability(constants.EVENT_AD_CLICK(),
				constants.CAPABILITY_STATUS_OFF());
		this.rendererContext.setRendererCapability(
				constants.EVENT_AD_QUARTILE(), constants.CAPABILITY_STATUS_ON());
		this.rendererContext.setRendererCapability(
				constants.EVENT_AD_FIRST_QUARTILE(),
				constants.CAPABILITY_STATUS_ON());
		this.rendererContext.setRendererCapability(
				constants.EVENT_AD_MIDPOINT(), constants.CAPABILITY_STATUS_ON());
		this.rendererContext.setRendererCapability(
				constants.EVENT_AD_THIRD_QUARTILE(),
				constants.CAPABILITY_STATUS_ON());
		this.rendererContext.setRendererCapability(
				constants.EVENT_AD_COMPLETE(), constants.CAPABILITY_STATUS_ON());

		//If duration is 0 or -1, we can't get a quartile progression. We get playback duration
		duration = rendererContext.getAdInstance()
				.getActiveCreativeRendition().getDuration();
		// With a duration of 0 or -1 no progress is tracked, and start() stops right away without
		// sending any quartiles.
		if (duration > 0) {
			((AdInstance) this.rendererContext.getAdInstance())
					.getAdContext().addEventListener(
							constants.EVENT_PROGRESS_UPDATE(),
							progressUpdateListener);
		}
		this.rendererContext.dispatchEvent(constants.EVENT_AD_LOADED());

	}

	@Override
	public void start() {
		rendererContext.dispatchEvent(constants.EVENT_AD_STARTED());
		if (duration <= 0) {
			//IF there is no duration, just go to stop immediately
			stop();
		}
	}

	@Override
	public void pause() {
		logger.warn("ignore");
	}

	@Override
	public void resume() {
		logger.warn("ignore");
	}

	@Override
	public void stop() {
        // This must match the duration > 0 check in load, because the listener is only registered
        // under that condition.
        if (duration > 0) {
            ((AdInstance) rendererContext.getAdInstance()).getAdContext().removeEventListener(
                    constants.EVENT_PROGRESS_UPDATE(), progressUpdateListener);
            // Stopping early, for example after a rollback, still fires every quartile not yet
            // sent, up to and including complete.
            sendMissingQuartiles();
        }
		rendererContext.dispatchEvent(constants.EVENT_AD_STOPPED());
	}

	@Override
	public void dispose() {

	}

	@Override
	public double getDuration() {
		return -1;
	}

	@Override
	public double getPlayheadTime() {
		return playHeadTime;
	}

	@Override
	public HashMap<String, String> getModuleInfo() {
		HashMap<String, String> info = new HashMap<String, String>();
		info.put(constants.INFO_KEY_MODULE_TYPE(),
				constants.MODULE_TYPE_RENDERER());
		return info;
	}

	@Override
	public void resize() {
		logger.verbose("ignore");
	}

	private IEventListener progressUpdateListener = new IEventListener() {
		@Override
		public void run(IEvent event) {
			long tps = ((Long) event.getData().get(
					constants.TIME_POSITION_STRING())).longValue();
			// The first update only sets the baseline and sends no quartile. Time positions before
			// it count as a rollback.
			if (startTps == Long.MIN_VALUE) {
				startTps = tps;
			} else if (tps < startTps) {
				// event time position rolled back before the start,
				// stop playhead monitoring
				stop();
			} else if (tps < currentTps) {
				// may be a seek, still record this tps
				currentTps = tps;
			} else {
				// normal progress, keep sending quartile events
				currentTps = tps;
				// playHeadTime is the distance from the first recorded time position, so it shares
				// duration's unit. With startTps 10, currentTps 25 and duration 30, progress is
				// 15/30 = 0.5.
				if (duration > 0 && (currentTps - startTps) > 0) {
					playHeadTime = currentTps - startTps;

					//Do not send quartile if we've passed the duration. Within 3 seconds is ok
					//Even though we may not have reached 1, it's ok
					if (playHeadTime <= duration + 3) {
						sendQuartiles(playHeadTime / duration);
					}

					// if our controlled playhead time reaches the playback
					// duration, we consider this ad playback finished
					if ((currentTps - startTps) >= duration) {
						// Called from inside the listener, this removes the listener from the ad
						// context while it is still handling the event.
						stop();
					}
				}
			}
		}
	};

	/* Calculate quartiles and send events if needed */
	final void sendQuartiles(double progress) {
		// The checks run in order and quartilesSent only rises, so one call can fire several
		// events. At progress 0.5 with nothing sent yet, it fires first quartile and then
		// midpoint. No event is ever sent twice.
		if (progress >= 0.25 && quartilesSent < 1) {
			logger.debug("sendQuartiles " + progress);
			rendererContext.dispatchEvent(constants.EVENT_AD_FIRST_QUARTILE());
			quartilesSent = 1;
		}

		if (progress >= 0.5 && quartilesSent < 2) {
			logger.debug("sendQuartiles " + progress);
			rendererContext.dispatchEvent(constants.EVENT_AD_MIDPOINT());
			quartilesSent = 2;
		}
		if (progress >= 0.75 && quartilesSent < 3) {
			logger.debug("sendQuartiles " + progress);
			rendererContext.dispatchEvent(constants.EVENT_AD_THIRD_QUARTILE());
			quartilesSent = 3;
		}

        //Completion is sent at a progress close to 1, not exactly 1
        if (progress >= 0.99 && quartilesSent < 4) {
			logger.debug("sendQuartiles " + progress);
			rendererContext.dispatchEvent(constants.EVENT_AD_COMPLETE());
			quartilesSent = 4;
		}
	}

	/**
	 * makes sure that at the end of this renderer's play, we fire quartiles
	 * events
	 */
	private void sendMissingQuartiles() {
		logger.debug("sendMissingQuartiles");
		sendQuartiles(1.0d);
	}
}
