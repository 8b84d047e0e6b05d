/*
 * Puts Android's MediaPlayer, NeuMediaPlayer or a caller-supplied AbstractPlayer, picked by
 * createPlayer, behind one set of methods. Each call tests the back-end fields in the order
 * native, NeuMediaPlayer, extended and acts on the first non-null one; a back end lacking a
 * feature does nothing or returns a default. prepareAsync installs listeners that turn back-end
 * events into calls on the client listener fields, naming the constructor's NeuPlayer as the
 * source. mIsPrepared, set by the prepared callbacks and cleared by stop and release, gates
 * several queries. createPlayer must come first: while all three fields are null, every call does
 * nothing.
 */
package com.garlavo.media.core;

import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.garlavo.media.core.DataType.IdBitrate;
import com.garlavo.media.core.DataType.IdLanguage;
import com.garlavo.media.core.DataType.PlayerType;
import com.garlavo.media.core.DataType.SeekRange;
import com.garlavo.media.core.NeuPlayer.OnBitrateChangedListener;
import com.garlavo.media.core.NeuPlayer.OnBufferingStatusListener;
import com.garlavo.media.core.NeuPlayer.OnBufferingUpdateListener;
import com.garlavo.media.core.NeuPlayer.OnClosedCaptionDetectedListener;
import com.garlavo.media.core.NeuPlayer.OnClosedCaptionTextListener;
import com.garlavo.media.core.NeuPlayer.OnCodecInformationListener;
import com.garlavo.media.core.NeuPlayer.OnCompletionListener;
import com.garlavo.media.core.NeuPlayer.OnErrorListener;
import com.garlavo.media.core.NeuPlayer.OnID3DataStreamListener;
import com.garlavo.media.core.NeuPlayer.OnPreparedListener;
import com.garlavo.media.core.NeuPlayer.OnSeekCompletedListener;
import com.garlavo.media.core.NeuPlayer.OnSeekRangeChangedListener;
import com.garlavo.media.core.NeuPlayer.OnUnKnownTagListener;
import com.garlavo.media.core.NeuPlayer.OnVideoSizeChangedListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Encapsulate different player to uniform interface. Including {@link NeuMediaPlayer} or native {@link MediaPlayer}.
 */

public class UniformPlayer {
	static String TAG = UniformPlayer.class.getSimpleName();

	/**
	 * Passed to every client callback as the player, so clients see this NeuPlayer rather than the
	 * back end that raised the event.
	 */
	NeuPlayer mNeuPlayer = null;

	public UniformPlayer(NeuPlayer neuPlayer) {
		mNeuPlayer = neuPlayer;
	}

    private DataType.PlayerType mPlayerType = DataType.PlayerType.Auto;
	/**
	 * Set true only by the prepared callbacks and reset by stop and release; while false, the
	 * video size, isLive, isPlaying, isBuffering and getDuration queries return 0 or false without
	 * asking the back end.
	 */
	boolean		mIsPrepared 	= false;
	/**
	 * Local info returned by getPlayerInfo only when no NeuMediaPlayer exists; createPlayer writes
	 * the codec label, the native prepared callback writes the duration and the extended buffering
	 * forwarder writes the percent.
	 */
	DataType.PlayerInfo mPlayerInfo = new DataType.PlayerInfo();

   	/**
   	 * createPlayer sets the one matching the requested type; a later createPlayer call does not
   	 * clear a field set earlier, and because every method tests native first, an earlier native
   	 * player keeps receiving the calls.
   	 */
   	private MediaPlayer			mNativePlayer	= null;
	private NeuMediaPlayer		mNeuMediaPlayer	= null;
	private AbstractPlayer      mAbstractPlayer	= null;

	/*
	 * Listeners
	 */
	OnPreparedListener 					mPreparedListener 					= null;
	/**
	 * The listener fields are package-private so the forwarder classes can read them; all relays
	 * read them when an event arrives, so a setter may be called before or after prepareAsync.
	 */
	OnCompletionListener 				mCompletionListener 				= null;
	OnVideoSizeChangedListener 			mVideoSizeChangedListener 			= null;
	OnErrorListener 					mErrorListener 						= null;
	OnBufferingUpdateListener 			mBufferingUpdateListener 			= null;
	OnSeekCompletedListener 			mSeekCompletedListener 				= null;
	/**
	 * One shared instance changed in place; the NeuMediaPlayer seek-range callback and
	 * getSeekRange for native and extended back ends hand out this same object, so a caller
	 * holding it sees later changes.
	 */
	private SeekRange			 		mSeekRange 							= new DataType.SeekRange(0L, 0L);
	OnBitrateChangedListener			mBitrateChangedListener				= null;
	OnSeekRangeChangedListener			mSeekRangeChangedListener			= null;
	OnClosedCaptionDetectedListener		mClosedCaptionDetectedListener		= null;
	OnClosedCaptionTextListener			mClosedCaptionTextListener			= null;
	OnID3DataStreamListener				mID3DataStreamListener				= null;
	OnUnKnownTagListener				mUnKnownTagListener					= null;
	OnCodecInformationListener 			mCodecInformationListener			= null;
	OnBufferingStatusListener			mBufferingStatusListener			= null;

	/**
	 * Without an extended instance, an Extended type stores null and returns null.
	 */
	public Object createPlayer(PlayerType playerType) {
		return createPlayer(playerType, null);
	}

	/**
	 * Returns the new or supplied back end as an Object for the caller to cast; Auto, or any type
	 * not tested below, creates nothing and returns null, though the type is still recorded.
	 */
	public Object createPlayer(PlayerType playerType, final AbstractPlayer abstractPlayer) {
		mPlayerType = playerType;
		Object result = null;

	    if(playerType == PlayerType.Native) {
	        mNativePlayer = new MediaPlayer();
	        // MediaPlayer takes the stream type only before preparation, so it is set here at
	        // creation.
	        mNativePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	        result = mNativePlayer;
	        // Codec label shown by getPlayerInfo; NeuMediaPlayer keeps its own info, so its
	        // branches set no label.
	        this.mPlayerInfo.videoCodec = "Native";
        } else if(playerType == PlayerType.GarlaVoAuto) {
            mNeuMediaPlayer = new NeuMediaPlayer();
            // decode mode 0: automatic
            mNeuMediaPlayer.setDecodeMode(0);
            result = mNeuMediaPlayer;
	    }else if(playerType == PlayerType.GarlaVoSoftware) {
	        mNeuMediaPlayer = new NeuMediaPlayer();
	        // decode mode 2: software
	        mNeuMediaPlayer.setDecodeMode(2);
	        result = mNeuMediaPlayer;
	    } else if(playerType == PlayerType.Extended) {
            // The caller's instance is adopted, not created; with a null argument every later call
            // finds no back end.
            mAbstractPlayer = abstractPlayer;
            result = mAbstractPlayer;
            this.mPlayerInfo.videoCodec = "Extended";
        }

		return result;
	}

	/*
	 * Interface
	 */
    public void setOnPreparedListener(OnPreparedListener listener) {
    	mPreparedListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    	mBufferingUpdateListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
    	mCompletionListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    	mVideoSizeChangedListener = listener;
    }

    public void setOnBitrateChangedListener(OnBitrateChangedListener listener) {
    	mBitrateChangedListener = listener;
    }

    public void setOnSeekRangeChangedListener(OnSeekRangeChangedListener listener) {
    	mSeekRangeChangedListener = listener;
    }

    public void setOnClosedCaptionDetectedListener(OnClosedCaptionDetectedListener listener) {
    	mClosedCaptionDetectedListener = listener;
    }

    public void setOnClosedCaptionTextListener(OnClosedCaptionTextListener listener) {
    	mClosedCaptionTextListener = listener;
    }

    public void setOnID3DataStreamListener(OnID3DataStreamListener listener) {
    	mID3DataStreamListener = listener;
    }

    public void setOnUnKnownTagListener(OnUnKnownTagListener listener) {
    	mUnKnownTagListener = listener;
    }

    public void setOnSeekCompletedListener(OnSeekCompletedListener listener) {
    	mSeekCompletedListener = listener;
    }

    public void setOnCodecInformationListener(OnCodecInformationListener listener) {
    	mCodecInformationListener = listener;
    }

    public void setOnBufferingStatusListener(OnBufferingStatusListener listener) {
    	mBufferingStatusListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
    	mErrorListener = listener;
    }

    public Map<String,String> getInformations() {
        Map<String,String> informations = new LinkedHashMap<String, String>();

        // Without a NeuMediaPlayer the result is an empty, insertion-ordered map; otherwise the
        // back end's own map is returned instead.
        if(null != mNeuMediaPlayer) {
            informations = mNeuMediaPlayer.getInformations();
        }

        return informations;
    }

    /**
     * stop passes null to this same back-end call, so the surface has to be set again after a
     * stop.
     */
    public void setDisplay (SurfaceHolder sh) {
    	if(null != mNativePlayer) {
            mNativePlayer.setDisplay(sh);
        } else if(null != mNeuMediaPlayer) {
        	mNeuMediaPlayer.setDisplay(sh);
        } else if(null != mAbstractPlayer) {
            mAbstractPlayer.setDisplay(sh);
        }
    }

    public void setDataSource(String path) {
    	setDataSource(path, null);
    }

    /**
     * Defaults the source type to HLS; only the NeuMediaPlayer branch makes use of the type or the
     * headers.
     */
    public void setDataSource(String path, Map<String, String> headers) {
    	setDataSource(path, DataType.SourceType.HLS, headers);
    }

    /**
     * Set data source to the player.
     * @param path - data source path.
     * @param sourceType - {@link DataType.SourceType}.
     * @param headers - http header.
     */
    public void setDataSource(String path, DataType.SourceType sourceType, Map<String, String> headers) {

        // The native player gets only the path, and a failure does not propagate to the caller.
        if(null != mNativePlayer) {
			try {
				mNativePlayer.setDataSource(path);
			} catch (Exception e) {
				// The exception is logged and reported to the client error listener.
				NLog.exception(e);
				e.printStackTrace();
				if(mErrorListener != null) {
					// MEDIA_ERROR_UNKNOWN fills both the what and extra slots, and the message is
					// the exception's toString, its class name followed by its message.
					mErrorListener.onError(mNeuPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNKNOWN, String.valueOf(e));
				}
			}
        } else if(null != mNeuMediaPlayer) {
	        mNeuMediaPlayer.setDataSource(path, sourceType, headers);
	   	} else if(null != mAbstractPlayer) {
	   	    // not supported
	   	}
   }

   public void setScreenOnWhilePlaying(boolean screenOn) {
   		if(null != mNativePlayer) {
   			mNativePlayer.setScreenOnWhilePlaying(screenOn);
   		} else if(null != mNeuMediaPlayer) {
   			mNeuMediaPlayer.setScreenOnWhilePlaying(screenOn);
   		} else if(null != mAbstractPlayer) {
            // not supported
        }
   }
   /**
    * Each call installs fresh internal listeners on the active back end, replacing earlier ones,
    * then starts asynchronous preparation; the client learns it finished through
    * mPreparedListener.
    */
   public void prepareAsync() {
	   if(null != mNativePlayer) {
		   try {
			   mNativePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				   public void onPrepared(MediaPlayer mp) {
					   mIsPrepared = true;
					   // MediaPlayer reports int milliseconds; the long literal makes the product
					   // long, so 7,200,000 ms (two hours) becomes 7,200,000,000 instead of
					   // overflowing int, and a live stream's -1 becomes -1000.
					   mPlayerInfo.videoDuration = mNativePlayer.getDuration() * 1000l;
					   if(mPreparedListener != null) {
						   mPreparedListener.onPrepared(mNeuPlayer);
					   }
				   }
			   });

			   mNativePlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				   public void onBufferingUpdate(MediaPlayer mp, int percent) {
					   // Unlike the extended path, native buffering updates are only relayed and
					   // do not touch mPlayerInfo.bufferingPercent.
					   if(mBufferingUpdateListener != null) {
						   mBufferingUpdateListener.onBufferingUpdate(mNeuPlayer, percent);
					   }
				   }
			   });

			   mNativePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				   public void onCompletion(MediaPlayer mp) {
					   // Native end of stream only notifies; the extended path's completion
					   // forwarder also stops the player first.
					   if(mCompletionListener != null) {
						   mCompletionListener.onCompletion(mNeuPlayer);
					   }
				   }
			   });

			   mNativePlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
				   public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
					   if(mVideoSizeChangedListener != null) {
						   mVideoSizeChangedListener.onVideoSizeChanged(mNeuPlayer, width, height);
					   }
				   }
			   });

			   mNativePlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				   @Override
				   public void onSeekComplete(MediaPlayer mp) {
					   if(mSeekCompletedListener != null) {
						   mSeekCompletedListener.onSeekCompleted(mNeuPlayer);
					   }
				   }
			   });

			   mNativePlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				   @Override
				   public boolean onError(MediaPlayer mp, int what, int extra) {
					   if(mErrorListener != null) {
						   // The client listener gives no answer, so the error counts as handled and
						   // the native player does not go on to its completion listener; with no
						   // listener, false is reported and it does.
						   mErrorListener.onError(mNeuPlayer, what, extra, "UnKnown");
						   return true;
					   } else {
						   return false;
					   }
				   }
			   });
			   // Exceptions from preparing in the wrong state are logged and swallowed.
			   mNativePlayer.prepareAsync();
		   } catch (Exception e) {
			   NLog.exception(e);
			   e.printStackTrace();
		   }

	   } else if(null != mNeuMediaPlayer) {
            // Sets the flag but records no duration, since getPlayerInfo reads NeuMediaPlayer's
            // own info on this path.
            mNeuMediaPlayer.setOnPreparedListener(new NeuMediaPlayer.OnPreparedListener() {
                public void onPrepared(NeuMediaPlayer np) {
                    mIsPrepared = true;
                    if(mPreparedListener != null) {
                        mPreparedListener.onPrepared(mNeuPlayer);
                    }
                }
            });

            mNeuMediaPlayer.setOnBufferingUpdateListener(new NeuMediaPlayer.OnBufferingUpdateListener() {
                public void onBufferingUpdate(NeuMediaPlayer np, int percent) {
                    if(mBufferingUpdateListener != null) {
                        mBufferingUpdateListener.onBufferingUpdate(mNeuPlayer, percent);
                    }
                }
            });

            mNeuMediaPlayer.setOnCompletionListener(new NeuMediaPlayer.OnCompletionListener() {
                public void onCompletion(NeuMediaPlayer np) {
                    if(mCompletionListener != null) {
                        mCompletionListener.onCompletion(mNeuPlayer);
                    }
                }
            });

            mNeuMediaPlayer.setOnVideoSizeChangedListener(new NeuMediaPlayer.OnVideoSizeChangedListener() {
                public void onVideoSizeChanged(NeuMediaPlayer np, int width, int height) {
                    if(mVideoSizeChangedListener != null) {
                        mVideoSizeChangedListener.onVideoSizeChanged(mNeuPlayer, width, height);
                    }
                }
            });

        	mNeuMediaPlayer.setOnSeekCompleteListener(new NeuMediaPlayer.OnSeekCompleteListener() {
				@Override
				public void onSeekComplete(NeuMediaPlayer np) {
					if(mSeekCompletedListener != null) {
						mSeekCompletedListener.onSeekCompleted(mNeuPlayer);
					}
				}
			});

	        mNeuMediaPlayer.setOnBitrateChangedListener(new NeuMediaPlayer.OnBitrateChangedListener() {
				@Override
				public void onBitrateChanged(NeuMediaPlayer np, int newIndex, int oldIndex) {
					if(mBitrateChangedListener != null) {
						// Only the new index is forwarded; oldIndex is dropped.
						mBitrateChangedListener.onBitrateChanged(mNeuPlayer, newIndex);
					}
				}
			});

	        mNeuMediaPlayer.setOnSeekRangeChangedListener(new NeuMediaPlayer.OnSeekRangeChangedListener() {
				@Override
				public void onSeekRangeChanged(NeuMediaPlayer np, long start, long end) {
					// The range is written into the shared mSeekRange before notifying, so the
					// listener gets that object, while getSeekRange on this back end returns
					// NeuMediaPlayer's own range instead.
					mSeekRange.setSeekRange(start, end);
					if(mSeekRangeChangedListener != null) {
						mSeekRangeChangedListener.onSeekRangeChanged(mNeuPlayer, mSeekRange);
					}
				}
			});

	        mNeuMediaPlayer.setOnClosedCaptionDetectedListener(new NeuMediaPlayer.OnClosedCaptionDetectedListener() {
				@Override
				public void onClosedCaptionDectected(NeuMediaPlayer np) {
					if(mClosedCaptionDetectedListener != null) {
						// The back end's callback carries no flag, so detection is always reported
						// as true.
						mClosedCaptionDetectedListener.onClosedCaptionDetected(mNeuPlayer, true);
					}
				}
			});

	        mNeuMediaPlayer.setOnClosedCaptionTextListener(new NeuMediaPlayer.OnClosedCaptionTextListener() {
				@Override
				public void onClosedCaptionText(NeuMediaPlayer np, String text, int size) {
					if(mClosedCaptionTextListener != null) {
						// Channel and position are read from the back end when the text arrives;
						// the size argument is not passed on.
						mClosedCaptionTextListener.onClosedCaptionText(mNeuPlayer, np.closedCaptionChannel(), np.getCurrentPosition(), text);
					}
				}
			});

	        mNeuMediaPlayer.setOnID3DataStreamListener(new NeuMediaPlayer.OnID3DataStreamListener() {
				@Override
				public void onID3Parsed(NeuMediaPlayer np, int timeStamp, TS_PES_Packet tspBuffer, int packetSize) {
					if(mID3DataStreamListener != null) {
						// The PES packet is unpacked into offset, pts and data; the callback's own
						// timeStamp argument is not forwarded.
						mID3DataStreamListener.onID3DataStream(mNeuPlayer, tspBuffer.offset, tspBuffer.pts, tspBuffer.data, packetSize);
					}
				}
			});

	        // These three use the named forwarder classes, which read this object's listener
	        // fields when an event arrives.
	        mNeuMediaPlayer.setOnUnKnownTagListener(new UnKnownTagForwarder(this));
	        mNeuMediaPlayer.setOnCodecInformationListener(new CodecInformationForwarder(this));
	        mNeuMediaPlayer.setOnErrorListener(new NeuMediaErrorForwarder(this));

	        mNeuMediaPlayer.prepareAsync();
	   	} else if(null != mAbstractPlayer) {
            // Bitrate, seek-range, caption, ID3, tag and codec events get no forwarder here, so an
            // extended player never raises them to the client.
            mAbstractPlayer.setOnPreparedListener(new PreparedForwarder(this));
            mAbstractPlayer.setOnVideoSizeChangedListener(new VideoSizeChangedForwarder(this));
            mAbstractPlayer.setOnBufferingUpdateListener(new BufferingUpdateForwarder(this));
            mAbstractPlayer.setOnCompletionListener(new CompletionForwarder(this));
            mAbstractPlayer.setOnSeekCompletedListener(new SeekCompletedForwarder(this));
            mAbstractPlayer.setOnErrorListener(new AbstractErrorForwarder(this));
            mAbstractPlayer.setOnBufferingStatusListener(new BufferingStatusForwarder(this));

            mAbstractPlayer.prepareAsync();
        }
   }

   /**
    * Not gated by mIsPrepared, so the back end is asked in any state; -1 means no back end exists,
    * and native positions are int milliseconds widened to long.
    */
   public long getCurrentPosition() {
       long result = -1L;

	   if(null != mNativePlayer) {
           result = mNativePlayer.getCurrentPosition();
       } else if(null != mNeuMediaPlayer) {
	        result = mNeuMediaPlayer.getCurrentPosition();
       } else if(null != mAbstractPlayer) {
           result =  mAbstractPlayer.getCurrentPosition();
       }

	   return result;
   }

   /**
    * Returns 0 before preparation, after stop or release, or with no back end.
    */
   public int getVideoHeight() {
       int result = 0;

       if(mIsPrepared) {
           if(null != mNativePlayer) {
               result = mNativePlayer.getVideoHeight();
           } else if(null != mNeuMediaPlayer) {
               // NeuMediaPlayer reports both dimensions in one VideoSize; only the height is taken
               // here.
               VideoSize videoSize = mNeuMediaPlayer.getVideoSize();
               result = videoSize.height;
           } else if(null != mAbstractPlayer) {
               result =  mAbstractPlayer.getVideoHeight();
           }
       }

		return result;
   }

   public int getVideoWidth() {
       int result = 0;

       if(mIsPrepared) {
   		if(null != mNativePlayer) {
   			result =  mNativePlayer.getVideoWidth();
   		} else if(null != mNeuMediaPlayer) {
   		    VideoSize videoSize = mNeuMediaPlayer.getVideoSize();
   			result =  videoSize.width;
   		} else if(null != mAbstractPlayer) {
            result =  mAbstractPlayer.getVideoWidth();
        }
       }

   		return result;
   }

   public boolean isLive() {
       boolean result = false;

       if(mIsPrepared) {
            if(null != mNativePlayer) {
                // MediaPlayer returns -1 as its duration when none is available, such as for live
                // content, so that value counts as live.
                result =  mNativePlayer.getDuration() == -1;
            } else if(null != mNeuMediaPlayer) {
                result =  mNeuMediaPlayer.isLive();
            } else if(null != mAbstractPlayer) {
                result =  mAbstractPlayer.isLive();
            }
	   }

   		return result;
   }

   /**
    * Not gated by mIsPrepared; only NeuMediaPlayer can report multiple bitrates.
    */
   public boolean isMbr() {
       boolean result = false;

	   if(null != mNativePlayer) {
          // not supported
       } else if(null != mNeuMediaPlayer) {
            result =  mNeuMediaPlayer.isMbr();
       } else if(null != mAbstractPlayer) {
           // not supported
       }

       return result;
   }

   /**
    * The key bytes go unchanged to NeuMediaPlayer; the other back ends ignore the call.
    */
   public void setKeyRedirect(String url, byte[] key) {
       if(null != mNativePlayer) {
       // not supported
   } else if(null != mNeuMediaPlayer) {
           mNeuMediaPlayer.setKeyRedirect(url, key);
   } else if(null != mAbstractPlayer) {
           // not supported
   }
   }

   public void start() {
	   if(null != mNativePlayer) {
		   mNativePlayer.start();
	   } else if(null != mNeuMediaPlayer) {
		   mNeuMediaPlayer.start();
	   } else if(null != mAbstractPlayer) {
         mAbstractPlayer.start();
        }
   }

   /**
    * Stops the first non-null back end, then detaches its surface; a stopped native MediaPlayer
    * has to be prepared again before it can start.
    */
   public void stop() {
	   if(null != mNativePlayer) {
		   mNativePlayer.stop();
		   mNativePlayer.setDisplay(null);
	   } else if(null != mNeuMediaPlayer) {
		   mNeuMediaPlayer.stop();
		   mNeuMediaPlayer.setDisplay(null);
	   } else if(null != mAbstractPlayer) {
         mAbstractPlayer.stop();
         mAbstractPlayer.setDisplay(null);
        }

	   // Cleared even with no back end, so gated queries return defaults until a prepared callback
	   // fires again.
	   mIsPrepared = false;
   }

   public void pause() {
	   if(null != mNativePlayer) {
		   mNativePlayer.pause();
	   } else if(null != mNeuMediaPlayer) {
		   mNeuMediaPlayer.pause();
	   } else if(null != mAbstractPlayer) {
         mAbstractPlayer.pause();
        }
   }

   /**
    * False whenever not prepared, whatever the back end would report.
    */
   public boolean isPlaying() {
       boolean result = false;

       if(mIsPrepared) {
            if(null != mNativePlayer) {
                result =  mNativePlayer.isPlaying();
            } else if(null != mNeuMediaPlayer) {
                result =  mNeuMediaPlayer.isPlaying();
            } else if(null != mAbstractPlayer) {
                result =  mAbstractPlayer.isPlaying();
            }
       }

   		return result;
   }

   /**
    * Only the extended back end reports buffering; the others always yield false.
    */
   public boolean isBuffering() {
       boolean result = false;

       if(mIsPrepared) {
            if(null != mNativePlayer) {
                // not supported
            } else if(null != mNeuMediaPlayer) {
                 // not supported
            } else if(null != mAbstractPlayer) {
                result =  mAbstractPlayer.isBuffering();
            }
       }

       return result;
   }

   /**
    * Releases only the first non-null back end and nulls its field; if createPlayer had filled two
    * fields, a second release reaches the other one.
    */
   public void release() {
	   if(null != mNativePlayer) {
		   mNativePlayer.release();
		   mNativePlayer = null;
	   } else if(null != mNeuMediaPlayer) {
		   mNeuMediaPlayer.release();
		   mNeuMediaPlayer = null;
	   } else if(null != mAbstractPlayer) {
         mAbstractPlayer.release();
         mAbstractPlayer = null;
        }

	   mIsPrepared = false;
   }

   public void setVolume(float leftVolume, float rightVolume) {
	   if(null != mNativePlayer) {
		   mNativePlayer.setVolume(leftVolume, rightVolume);
	   } else if(null != mNeuMediaPlayer) {
		   mNeuMediaPlayer.setVolume(leftVolume, rightVolume);
	   } else if(null != mAbstractPlayer) {
         mAbstractPlayer.setVolume(leftVolume, rightVolume);
        }
   }

   public void seekTo(long msec) {
	   if(null != mNativePlayer) {
		   // MediaPlayer.seekTo takes an int, so the cast keeps the low 32 bits: 3,000,000,000 ms
		   // becomes -1,294,967,296.
		   mNativePlayer.seekTo((int) msec);
	   } else if(null != mNeuMediaPlayer) {
		   mNeuMediaPlayer.seekTo(msec);
	   } else if(null != mAbstractPlayer) {
         mAbstractPlayer.seekTo(msec);
        }
   }

   /**
    * NeuMediaPlayer always reports true and native always false; the extended player decides for
    * itself.
    */
   public boolean canPreSeek() {
       boolean result = false;

		if(null != mNativePlayer) {
		   // not supported
	   } else if(null != mNeuMediaPlayer) {
           result =  true;
	   } else if(null != mAbstractPlayer) {
           result =  mAbstractPlayer.canPreSeek();
       }

		return result;
   }

   /**
    * Gives 0 when not prepared. Native yields int milliseconds, so this differs from
    * mPlayerInfo.videoDuration, which holds the same value times 1000; a native live stream yields
    * -1.
    */
   public long getDuration() {
       long result = 0L;

       if(mIsPrepared) {
            if(null != mNativePlayer) {
                result =  mNativePlayer.getDuration();
            } else if(null != mNeuMediaPlayer) {
                result =  mNeuMediaPlayer.getDuration();
            } else if(null != mAbstractPlayer) {
                result =  mAbstractPlayer.getDuration();
            }
       }

   		return result;
   }

   public void setPlaybackSpeed(double speed) {
		if(null != mNativePlayer) {
		   // not supported
	   } else if(null != mNeuMediaPlayer) {
		   mNeuMediaPlayer.setPlaybackSpeed(speed);
	   } else if(null != mAbstractPlayer) {
         // not supported
        }
   }

   public double getPlaybackSpeed() {
	   // 1.0 is returned when the back end has no speed control.
	   double result = 1.0;

	   if(null != mNativePlayer) {
           // not supported
       } else if(null != mNeuMediaPlayer) {
            result =  mNeuMediaPlayer.getPlaybackSpeed();
       } else if(null != mAbstractPlayer) {
            // not supported
       }

	   return result;
   }

   /**
    * For native and extended back ends the range is rebuilt as 0 to the current duration on each
    * call, without the mIsPrepared gate; a native live stream gives 0 to -1, and with no back end
    * the last stored range comes back, 0 to 0 if never set.
    */
   public SeekRange getSeekRange() {
	   if(null != mNativePlayer) {
           mSeekRange.setSeekRange(0L, mNativePlayer.getDuration());
       } else if(null != mNeuMediaPlayer) {
           return mNeuMediaPlayer.getSeekRange();
       } else if(null != mAbstractPlayer) {
           mSeekRange.setSeekRange(0L, mAbstractPlayer.getDuration());
       }

       return mSeekRange;
   }

   public void setCookieManager(int cookie) {
	   if(null != mNativePlayer) {
           // not supported
       } else if(null != mNeuMediaPlayer) {
		   mNeuMediaPlayer.setCookieManager(cookie);
	   } else if(null != mAbstractPlayer) {
         // not supported
        }
   }

   /**
    * Static and independent of any instance, so it works even after release.
    */
   public static void releaseCookieManager(int cookie) {
	   NeuMediaPlayer.releaseCookieManager(cookie);
   }

   public void setBandwidthRange(int iMin, int iMax) {
	   if(null != mNativePlayer) {
           // not supported
       } else if(null != mNeuMediaPlayer) {
		   mNeuMediaPlayer.setBandwidthRange(iMin, iMax);
	   } else if(null != mAbstractPlayer) {
         // not supported
        }
   }
   public void setDefaultBitrate(int defaultBitrate) {
	   if(null != mNativePlayer) {
           // not supported
       } else if(null != mNeuMediaPlayer) {
		   mNeuMediaPlayer.setDefaultBitrate(defaultBitrate);
	   } else if(null != mAbstractPlayer) {
        // not supported
       }
   }

   public void setDefaultLanguage(String defaultLanguage) {
       if(null != mNativePlayer) {
           // not supported
       } else if(null != mNeuMediaPlayer) {
           mNeuMediaPlayer.setDefaultLanguage(defaultLanguage);
       } else if(null != mAbstractPlayer) {
        // not supported
       }
   }

   public boolean hasClosedCaption() {
       boolean result = false;

       if(null != mNativePlayer) {
           // not supported
       } else if(null != mNeuMediaPlayer) {
           result =  mNeuMediaPlayer.hasClosedCaption();
       } else if(null != mAbstractPlayer) {
        // not supported
       }

       return result;
   }

   public void selectClosedCaption(int channelNumber) {
       if(null != mNativePlayer) {
    	  // not supported
       } else if(null != mNeuMediaPlayer) {
            mNeuMediaPlayer.selectClosedCaption(channelNumber);
       } else if(null != mAbstractPlayer) {
    	// not supported
       }
   }

   public int closedCaptionChannel() {
       int result = 0;

       if(null != mNativePlayer) {
           // not supported
       } else if(null != mNeuMediaPlayer) {
           result =  mNeuMediaPlayer.closedCaptionChannel();
       } else if(null != mAbstractPlayer) {
    	// not supported
       }

       return result;
   }

   public List<IdBitrate> getBitrates() {
	   // A new empty list is returned when the back end cannot list bitrates.
	   List<IdBitrate> result = new ArrayList<IdBitrate>();

	   if(null != mNativePlayer) {
		   // not supported
	   } else if(null != mNeuMediaPlayer) {
		   result =  mNeuMediaPlayer.getBitrates();
	   } else if(null != mAbstractPlayer) {
		   // not supported
	   }

	   return result;
   }

   public int getBitrateId() {
	   // -1 is returned when the back end cannot report a bitrate id.
	   int result = -1;

       if(null != mNativePlayer) {
           // not supported
       } else if(null != mNeuMediaPlayer) {
           result =  mNeuMediaPlayer.getBitrateId();
       } else if(null != mAbstractPlayer) {
    	// not supported
       }

	   return result;
   }

   public void switchBitrate(int id) {
       if(null != mNativePlayer) {
           // not supported
       } else if(null != mNeuMediaPlayer) {
           mNeuMediaPlayer.switchBitrate(id);
       } else if(null != mAbstractPlayer) {
    	// not supported
       }
   }

   public List<IdLanguage> getAudioStreams() {
	   List<IdLanguage> result = new ArrayList<IdLanguage>();

	   if(null != mNativePlayer) {
           // not supported
       } else if(null != mNeuMediaPlayer) {
           result =  mNeuMediaPlayer.getAudioStreams();
       } else if(null != mAbstractPlayer) {
    	// not supported
       }

	   return result;
   }

   public int getAudioStreamId() {
	   // -1 without a NeuMediaPlayer, as in getBitrateId.
	   int result = -1;

	   if(null != mNativePlayer) {
           // not supported
       } else if(null != mNeuMediaPlayer) {
           result =  mNeuMediaPlayer.getAudioStreamId();
       } else if(null != mAbstractPlayer) {
    	// not supported
       }

	   return result;
   }

   public void switchAudioStream(int id) {
	   if(null != mNativePlayer) {
           // not supported
       } else if(null != mNeuMediaPlayer) {
		   mNeuMediaPlayer.switchAudioStream(id);
	   } else if(null != mAbstractPlayer) {
    	// not supported
       }
   }

   public DataType.PlayerInfo getPlayerInfo() {
	   // NeuMediaPlayer keeps its own info, so the local mPlayerInfo, with its codec label, is
	   // used only for native and extended back ends or when none exists.
	   return mNeuMediaPlayer != null ?
	           mNeuMediaPlayer.getPlayerInfo() :
               mPlayerInfo;
   }

   public Bitmap getDisplayFrame() {
       // Only NeuMediaPlayer can grab the displayed frame; otherwise null.
       Bitmap result = null;

       if(null != mNativePlayer) {
           // not supported
       } else if(null != mNeuMediaPlayer) {
           result =  mNeuMediaPlayer.getDisplayFrame();
       } else if(null != mAbstractPlayer) {
    	// not supported
       }

       return result;
   }

   public boolean canSeek() {
       boolean result = false;

       // Native and NeuMediaPlayer are always treated as seekable; only the extended player can
       // say no.
       if(null != mNativePlayer || null != mNeuMediaPlayer) {
           result =  true;
       } else if(null != mAbstractPlayer) {
           result =  mAbstractPlayer.canSeek();
       }

       return result;
   }

   public int getExtendFlags() {
       // Flags come only from an extended player; 0 otherwise.
       return mAbstractPlayer != null ? mAbstractPlayer.getExtendFlags() : 0;
   }
}
