/*
 * Turns ad-tracking tags from the playlist into queued tracking commands, then fires their HTTP
 * beacons when cue markers arrive in ID3 data. onUnknownTag parses "#EXT-X-CST-TRACK:" and
 * "#EXT-X-CST-AD-ID:" lines into a DoubleClickCMD and appends it to mCMDs. onID3DataStream reads a
 * plist cue (start, keep with progress, stop) and maps it to a position from 0 to 4.
 * findNeedPostUri then picks the newest command at or before the stream's sequence index and
 * collects the URLs it has not yet sent. Those URLs go as messages to a handler on a background
 * HandlerThread, which does the GETs. start() must run first, because it creates that handler;
 * mCMDs and preImpression are shared and guarded by this object's monitor.
 */
package com.garlavo.media.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.longevitysoft.android.b.a.a.a_2;
import com.longevitysoft.android.b.a.a.d;
import com.longevitysoft.android.b.a.a.f;
import com.longevitysoft.android.b.a.a.h;
import com.longevitysoft.android.b.a.a.k;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DoubleClickManager implements NeuPlayer.OnDoubleClickManagerListener {

  /**
   * Prefix of a tracking line; the text after it is matched against the CMD_ prefixes below to
   * choose which URL field is filled.
   */
  private static String EXT_X_CST_TRACK = "#EXT-X-CST-TRACK:";

  /**
   * Prefix of an ad-ID line; the text after it is trimmed and converted with Util.String2long.
   */
  private static String EXT_X_CST_AD_ID = "#EXT-X-CST-AD-ID:";

  private static String CMD_IMPRESSION = "Impression=";

  private static String CMD_CREATIVEVIEW = "creativeView=";

  private static String CMD_START = "start=";

  private static String CMD_FIRSTQUARTILE = "firstQuartile=";

  private static String CMD_MIDPOINT = "midpoint=";

  private static String CMD_THIRDQUARTILE = "thirdQuartile=";

  private static String CMD_COMPLETE = "complete=";

  /**
   * Impression URL most recently queued. A start group whose impression equals it skips the
   * impression, so consecutive commands that share one send it once. It is read and written only
   * inside the synchronized block of findNeedPostUri.
   */
  private String preImpression = "";

  /**
   * Commands in the order their tags arrived. findNeedPostUri stops at the first entry whose
   * sequenceIndex is larger, so it relies on ascending order. It is guarded by the monitor of this
   * object.
   */
  private List<DataType.DoubleClickCMD> mCMDs = new ArrayList<DataType.DoubleClickCMD>();

  private HttpClient mHttpClient = null;

  private Handler superHandler = null;

  private HandlerThread DoubleClickThread = null;

  public DoubleClickManager() {
  }

  /**
   * Each object is created inside the previous null check, so a later call does nothing once
   * mHttpClient is set. That still holds after stop(), since stop() leaves mHttpClient and the
   * quit thread in place.
   */
  public void start() {
    if (mHttpClient == null) {
      mHttpClient = new DefaultHttpClient();
      if (DoubleClickThread == null) {
        DoubleClickThread = new HandlerThread("DoubleClick");
        DoubleClickThread.start();
        if (superHandler == null) {
          // The handler is bound to the background looper, so the blocking GETs in postUrl never
          // run on the thread that delivers player events.
          superHandler = new Handler(DoubleClickThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
              // runs on the DoubleClick thread
              Bundle mBundle = msg.getData();
              String uris = mBundle.getString("uri");
              postUrl(uris);
            }
          };
        }
      }
    }
  }

  public void stop() {
    if (DoubleClickThread != null) {
      // quit() stops the looper and discards any beacon messages still queued.
      DoubleClickThread.quit();
    }
  }

  /**
   * On status 200 the body is read and logged; any other status is only logged. Every exception,
   * such as a bad URI or a network failure, is caught here, so one failed beacon does not end the
   * handler thread.
   */
  final void postUrl(String uri) {
    NLog.log(1, "ET_DOUBLE_CLICK @DoubleClickManager URI = " + uri);
    try {
      HttpGet httpget = new HttpGet(uri);
      HttpResponse httpresponse = mHttpClient.execute(httpget);

      if (httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
        String response_result = convertStreamToString(httpresponse.getEntity().getContent());
        NLog.log(1, "ET_DOUBLE_CLICK @DoubleClickManager,post successed");
        NLog.log(1, "ET_DOUBLE_CLICK @DoubleClickManager,Response = "
            + response_result);

      } else {
        NLog.log(4, "ET_DOUBLE_CLICK @DoubleClickManager,post failed "
            + httpresponse.getStatusLine().getStatusCode());
        NLog.log(4, "ET_DOUBLE_CLICK @DoubleClickManager,StatusCode = "
            + httpresponse.getStatusLine().getStatusCode());
      }
    } catch (Exception e) {
      NLog.exception(e);
      e.printStackTrace();
    }
  }

  /**
   * A newline is appended after every line, so CRLF endings become LF and non-empty text always
   * ends with a newline. Decoding uses the platform default charset. If a read fails, the text
   * read so far is returned, and the stream is closed in every case.
   */
  private String convertStreamToString(InputStream is) {
    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    StringBuilder sb = new StringBuilder();

    String line = null;
    try {
      while ((line = reader.readLine()) != null) {
        sb.append(line + "\n");
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        is.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return sb.toString();
  }

  /**
   * Builds one command from all lines of the tag. Example: "#EXT-X-CST-TRACK: midpoint= U " gives
   * trackinfo "midpoint= U", and midpoint becomes "U".
   */
  @Override
  public void onUnknownTag(DataType.UnKnownTag tag) {
    NLog.log(1, "ET_DOUBLE_CLICK @DoubleClickManager onUnknownTag");
    DataType.DoubleClickCMD mDoubleClickCMD = new DataType.DoubleClickCMD();
    mDoubleClickCMD.sequenceIndex = tag.sequenceIndex;
    boolean haveContent = false;
    for (String meta : tag.tags) {
      if (meta.startsWith(EXT_X_CST_TRACK)) {
        String trackinfo = meta.substring(EXT_X_CST_TRACK.length()).trim();
        if (trackinfo.startsWith(CMD_START)) {
          mDoubleClickCMD.start = trackinfo.substring(CMD_START.length()).trim();
        } else if (trackinfo.startsWith(CMD_FIRSTQUARTILE)) {
          mDoubleClickCMD.firstQuartile = trackinfo.substring(CMD_FIRSTQUARTILE.length()).trim();
        } else if (trackinfo.startsWith(CMD_MIDPOINT)) {
          mDoubleClickCMD.midpoint = trackinfo.substring(CMD_MIDPOINT.length()).trim();
        } else if (trackinfo.startsWith(CMD_THIRDQUARTILE)) {
          mDoubleClickCMD.thirdQuartile = trackinfo.substring(CMD_THIRDQUARTILE.length()).trim();
        } else if (trackinfo.startsWith(CMD_COMPLETE)) {
          mDoubleClickCMD.complete = trackinfo.substring(CMD_COMPLETE.length()).trim();
        } else if (trackinfo.startsWith(CMD_IMPRESSION)) {
          mDoubleClickCMD.impression = trackinfo.substring(CMD_IMPRESSION.length()).trim();
        } else if (trackinfo.startsWith(CMD_CREATIVEVIEW)) {
          mDoubleClickCMD.creativeView = trackinfo.substring(CMD_CREATIVEVIEW.length()).trim();
        } else {
          NLog.log(2, "ET_DOUBLE_CLICK @DoubleClickManager,Unknown tag:" + meta);
        }

        // This is set for every tracking line, including an unrecognised event, but an ad-ID line
        // alone never makes the command worth queuing.
        haveContent = true;
      } else if (meta.startsWith(EXT_X_CST_AD_ID)) {
        String adID = meta.substring(EXT_X_CST_AD_ID.length()).trim();
        mDoubleClickCMD.adID = Util.String2long(adID);

      } else {
        NLog.log(2, "ET_DOUBLE_CLICK @DoubleClickManager,Unknown tag:" + meta);
      }
    }

    if (haveContent) {
      synchronized (this) {
        // The check runs before adding, so the 22nd pending command triggers the clear. That
        // command is dropped along with the queue, and the next tag starts a fresh list.
        if (mCMDs.size() > 20) {
          // too many pending commands, drop them all
          NLog.log(2,
              "ET_DOUBLE_CLICK @DoubleClickManager too many post uris,drop them");
          mCMDs.clear();
        } else {
          mCMDs.add(mDoubleClickCMD);
        }

      }
    }

  }

  /**
   * Only the first size bytes are decoded as UTF-8. The first dict with a start or stop cue, or
   * any keep cue, decides the position; a keep cue ends the scan even when it maps to no quartile.
   */
  @Override
  public void onID3DataStream(byte[] data, int size, long sequenceIndex) {
    NLog.log(1, "ET_DOUBLE_CLICK @DoubleClickManager onID3DataStream");
    if (data != null && data.length > 0) {
      String text;
      try {
        text = new String(data, 0, size, "UTF-8");

        text = PListUtil.filterPListData(text);
        // Nothing is left once filtering finds no plist, so there is no cue to act on.
        if (text.isEmpty()) {
          return;
        }

        a_2 plist = PListUtil.parse(text);
        plist = PListUtil.findPlist(plist);

        // The value -1 means no cue was found; 0 to 4 select how far through the ad the beacons
        // go, and findNeedPostUri uses it as pos.
        int posType = -1;

        if (plist != null) {
          int plist_size = plist.size();

          for (int i = 0; i < plist_size; i++) {
            d dict = (d) (plist.b(i));
            Map<String, h> map = dict.a();

            k typeNode = ((k) map.get("cueType"));
            String cueType = typeNode.a();
            if (!cueType.isEmpty() && "start".equalsIgnoreCase(cueType)) {
              posType = 0;
              NLog.log(1, "ET_DOUBLE_CLICK @DoubleClickManager,ID3 Start");
              break;
            } else if (!cueType.isEmpty() && "stop".equalsIgnoreCase(cueType)) {
              posType = 4;
              NLog.log(1, "ET_DOUBLE_CLICK @DoubleClickManager,ID3 Stop");
              break;
            } else {
              if (!cueType.isEmpty() && "keep".equalsIgnoreCase(cueType)) {
                f timeLeftNode = ((f) map.get("timeLeft"));
                int timeleft = timeLeftNode.a();
                f durationNode = ((f) map.get("duration"));
                int duration = durationNode.a();
                if (duration != 0) {
                  // This is the elapsed fraction. Example: duration 100 and timeLeft 40 give
                  // (100-40)/100.0 = 0.6, which yields posType 2 (midpoint).
                  double percent = (duration - timeleft) / (double) duration;
                  if (percent >= 0.25 && percent < 0.5) {
                    posType = 1;
                    NLog.log(1, "ET_DOUBLE_CLICK @DoubleClickManager,ID3 1/4");
                    break;
                  } else if (percent >= 0.5 && percent < 0.75) {
                    posType = 2;
                    NLog.log(1, "ET_DOUBLE_CLICK @DoubleClickManager,ID3 1/2");
                    break;
                  } else if (percent >= 0.75 && percent < 1.0) {
                    posType = 3;
                    NLog.log(1, "ET_DOUBLE_CLICK @DoubleClickManager,ID3 3/4");
                    break;
                  } else {
                    // A fraction below 0.25, or at or above 1.0, maps to no position. A timeLeft
                    // larger than duration makes the fraction negative and lands here too.
                    break;
                  }
                } else {
                  break;
                }
              }
            }
          }
        }

        // A sequence index of -1 means no segment is known, so there is no command to match.
        if (sequenceIndex != -1) {
          if (posType != -1) {
            List<String> uris = findNeedPostUri(sequenceIndex, -1, posType);
            for (int i = 0; i < uris.size(); i++) {
              String uri = uris.get(i);
              // Each URL is sent as its own message under the "uri" key that handleMessage reads.
              // superHandler exists only after start(), so each beacon is an independent GET.
              Message msg = new Message();
              Bundle mBundle = new Bundle();
              mBundle.putString("uri", uri);
              msg.setData(mBundle);
              superHandler.sendMessage(msg);
            }
          }
        }

      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Example: queued sequence indexes 3, 7 and 12 with sequenceIndex 10 give index 1 (the command
   * at 7). With pos 2, that command's unsent impression/creativeView/start, firstQuartile and
   * midpoint are returned, then the 3 entry is removed.
   */
  private List<String> findNeedPostUri(long sequenceIndex, long adID, int pos) {
    List<String> result = new ArrayList<String>();
    synchronized (DoubleClickManager.this) {
      int index = -1;
      for (int i = 0; i < mCMDs.size(); i++) {
        DataType.DoubleClickCMD mDoubleClickCMD = mCMDs.get(i);
        if (mDoubleClickCMD.sequenceIndex > sequenceIndex) {
          break;
        }
        index = i;
      }

      // This stays -1 when the queue is empty or every command is newer; nothing is returned and
      // the queue is left as it is.
      if (index != -1) {

        // cases fall through so that every earlier position not yet sent is sent too
        switch (0) {
          case 0:
            if (pos < 0) {
              break;
            }

            if (!mCMDs.get(index).isStartSend) {

              String uri = mCMDs.get(index).impression;
              // TextUtils.equals treats two nulls as equal, so a missing impression is also
              // skipped when the previous one was missing.
              if (!TextUtils.equals(uri, preImpression)) {
                result.add(uri);
                preImpression = uri;
              }
              result.add(mCMDs.get(index).creativeView);

              String startUri = mCMDs.get(index).start;
              mCMDs.get(index).isStartSend = true;
              result.add(startUri);
            }
          case 1:
            if (pos < 1) {
              break;
            }

            if (!mCMDs.get(index).isFirstQuartileSend) {
              String uri = mCMDs.get(index).firstQuartile;
              mCMDs.get(index).isFirstQuartileSend = true;
              result.add(uri);
            }

          case 2:
            if (pos < 2) {
              break;
            }

            if (!mCMDs.get(index).isMidPointSend) {
              String uri = mCMDs.get(index).midpoint;
              mCMDs.get(index).isMidPointSend = true;
              result.add(uri);
            }

          case 3:
            if (pos < 3) {
              break;
            }

            if (!mCMDs.get(index).isThirdQSend) {
              String uri = mCMDs.get(index).thirdQuartile;
              mCMDs.get(index).isThirdQSend = true;
              result.add(uri);
            }

          case 4:
            if (pos < 4) {
              break;
            }

            if (!mCMDs.get(index).isCompleteSend) {
              String uri = mCMDs.get(index).complete;
              mCMDs.get(index).isCompleteSend = true;
              result.add(uri);
            }

          default:
            break;
        }

        // drop the commands older than the matched one
        for (int i = index; i > 0; i--) {
          if (!mCMDs.isEmpty()) {
            mCMDs.remove(0);
          }
        }
      }
    }
    return result;
  }

}
