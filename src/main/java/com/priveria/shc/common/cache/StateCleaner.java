/*
 * Keeps one shared set of callback listeners and, for each listener stored through a
 * context-taking setter, the simple class name of that context under a numeric type code. Each
 * such setter records the context before storing the listener. clearType forgets one code.
 * clearAll either empties everything at logout or drops only the listeners whose recorded context
 * is not the current one reported by XmppControl. The session listener has no type code, and
 * neither clear method touches it.
 */
package com.priveria.shc.common.cache;

import android.content.Context;

import com.priveria.shc.util.AppLog;
import com.priveria.shc.xmpp.callback.CodeTextCallback;
import com.priveria.shc.xmpp.callback.DetailedCallback;
import com.priveria.shc.xmpp.callback.EmptyListener;
import com.priveria.shc.xmpp.callback.EmptyCallback;
import com.priveria.shc.xmpp.callback.TextCallback;
import com.priveria.shc.xmpp.callback.TextPairCallback;
import com.priveria.shc.xmpp.callback.XmppListenerHub;
import com.priveria.shc.xmpp.XmppControl;
import com.priveria.shc.xmpp.XmppCallbacks.MessageListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class StateCleaner {
  public static final String TAG = "d";

  /**
   * Created eagerly when the class loads, so getInstance never returns null and every caller
   * shares these fields.
   */
  private static final StateCleaner instance = new StateCleaner();

  public static StateCleaner getInstance() {
    return instance;
  }

  private EmptyCallback resultState = null;
  private EmptyListener responseState = null;
  private XmppListenerHub channelState = null;
  private DetailedCallback playbackState = null;
  private CodeTextCallback cameraState = null;
  private TextPairCallback eventState = null;
  private TextCallback noticeState = null;

  // type code -> simple class name of the context that registered it
  private Hashtable<Integer, String> recordTypes = null;
  /**
   * Not tied to a type code, so clearType and clearAll leave it set.
   */
  private MessageListener sessionState = null;

  private StateCleaner() {
    recordTypes = new Hashtable<Integer, String>();
  }

  /**
   * Always forgets which context registered the type. Only 1001, 1002, 1004, 1006 and 1007 also
   * null a listener field, so for any other code the listener stays set.
   */
  public void clearType(int type) {
    AppLog.warn2(TAG, "clear type = " + type);
    if (instance == null) {
      return;
    }

    switch (type) {
      case 1001: resultState = null;
        break;
      case 1002: responseState = null;
        break;
      case 1004: channelState = null;
        break;
      case 1006: cameraState = null;
        break;
      case 1007: eventState = null;
        break;
    }
    // Runs for every code, including ones that never registered; Hashtable.remove then just
    // returns null.
    recordTypes.remove(type);
  }

  public void clearAll(boolean is_logout) {
    AppLog.warn2(TAG, "clear isAll = " + is_logout);
    if (instance == null) {
      return;
    }

    // Logout nulls the listeners and empties the map, so the loop below finds no keys and does not
    // query the current context.
    if (is_logout) {
      resultState = null;
      responseState = null;
      channelState = null;
      playbackState = null;
      cameraState = null;
      eventState = null;
      noticeState = null;
      recordTypes.clear();
    }

    // drop the listeners registered by contexts other than the current one
    Iterator<Integer> keys = recordTypes.keySet().iterator();
    // Removal is deferred to this list because removing from recordTypes while its key-set
    // iterator is live would make the next call to next() throw ConcurrentModificationException.
    ArrayList<Integer> keysDelete = new ArrayList<Integer>();
    while (keys.hasNext()) {
      int type = keys.next();
      // Contexts are compared by simple class name only, so two classes with the same simple name
      // in different packages count as the same context. Entries stored under any other type match
      // no case and stay in the map.
      if (!recordTypes.get(type).equals(XmppControl.getInstance().getCurrentContext().getClass()
          .getSimpleName())) {
        // For example, if setCameraState ran from a context of class LiveActivity and the current
        // context is a SettingsActivity, entry 1006 maps to "LiveActivity", the names differ, and
        // cameraState is nulled and its key queued.
        switch (type) {
          case 1001: {
            resultState = null;
            keysDelete.add(type);
            break;
          }
          case 1002: {
            responseState = null;
            keysDelete.add(type);
            break;
          }
          case 1004: {
            channelState = null;
            keysDelete.add(type);
            break;
          }
          case 1006: {
            cameraState = null;
            keysDelete.add(type);
            break;
          }
          case 1007: {
            eventState = null;
            keysDelete.add(type);
            break;
          }
          case 1008: {
            noticeState = null;
            keysDelete.add(type);
            break;
          }
        }
      }
    }

    for (int key : keysDelete) {
      recordTypes.remove(key);
    }

    keysDelete.clear();
  }

  /**
   * Entries are overwritten, so the map holds only the last context to set each code. With a null
   * context nothing is recorded, which leaves that listener out of clearAll(false) entirely,
   * though the setter still stores it.
   */
  private void recordType(Context context, int type) {
    try {
      if (recordTypes == null || context == null) {
        return;
      }

      String strKey = context.getClass().getSimpleName();
      recordTypes.put(type, strKey);
    } catch (Exception ex) {
      AppLog.logException(TAG, ex);
    }
  }

  public void setSessionState(MessageListener session) {
    this.sessionState = session;
  }

  public MessageListener getSessionState() {
    return sessionState;
  }

  public XmppListenerHub getChannelState() {
    return channelState;
  }

  public void setChannelState(Context context, XmppListenerHub channel) {
    recordType(context, 1004);
    this.channelState = channel;
  }

  public DetailedCallback getPlaybackState() {
    return playbackState;
  }

  public CodeTextCallback getCameraState() {
    return cameraState;
  }

  public void setCameraState(Context context, CodeTextCallback camera) {
    recordType(context, 1006);
    this.cameraState = camera;
  }

  public TextPairCallback getEventState() {
    return eventState;
  }

  public void setEventState(Context context, TextPairCallback event) {
    recordType(context, 1007);
    this.eventState = event;
  }

  public void setNoticeState(Context context, TextCallback notice) {
    recordType(context, 1008);
    this.noticeState = notice;
  }

  public TextCallback getNoticeState() {
    return noticeState;
  }
}
