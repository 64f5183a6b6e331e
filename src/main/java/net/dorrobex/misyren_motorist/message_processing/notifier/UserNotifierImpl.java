/*
 * Alerts the user about an active message with a notification whose sound is the message's audio.
 * notifyUser first checks an in-memory map of per-message play times and skips a message played
 * less than five minutes earlier; otherwise it records the time, fetches the audio over HTTPS into
 * a per-message file on external storage, reusing that file when present, falls back to a bundled
 * beep when fetching fails, and posts the notification. The play-time map belongs to one instance,
 * so the five-minute limit holds only across calls on the same notifier.
 */
package net.dorrobex.misyren_motorist.message_processing.notifier;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.SparseArrayCompat;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import net.dorrobex.appslib.util.BRLog;
import net.dorrobex.appslib.util.ServerConnectionPreferences;
import net.dorrobex.javacommon.messages.UserActiveMessage;
import net.dorrobex.misyren_motorist.App;
import net.dorrobex.misyren_motorist.R;
import net.dorrobex.misyren_motorist.util.MotoristServerConnectionPreferences;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

class UserNotifierImpl implements UserNotifier {

  private final App app;
  private final ServerConnectionPreferences serverPrefs;
  private final BRLog log = new BRLog("UserNotifierImpl");

  private final Minutes                                   MIN_DELTA_TIME               = Minutes.minutes(5);
  /**
   * Keyed by message number; a missing entry means the message has not played through this
   * instance.
   */
  private final SparseArrayCompat<DateTime> lastNotifiedByMsgNumber = new SparseArrayCompat<>();

  UserNotifierImpl(Context context){
    this.app = (App)context.getApplicationContext();
    this.serverPrefs = new MotoristServerConnectionPreferences(this.app);
  }


  /**
   * Streams the response body into the file in 1 KB chunks; on a failure it deletes the partial
   * file, since downloadAudioForMessage treats any existing file as a complete cached copy, then
   * rethrows.
   */
  private void copy(Response response, File tmpCacheFile) throws IOException {
    InputStream ins = null;
    FileOutputStream out = null;
    try {
      tmpCacheFile.getParentFile().mkdirs();
      out = new FileOutputStream(tmpCacheFile);
      ins = response.body().byteStream();
      byte[] buf = new byte[1024];
      int len;
      while((len = ins.read(buf)) > 0){
        out.write(buf, 0, len);
      }

    } catch (IOException e) {
      if (tmpCacheFile.exists()) {
        if (!tmpCacheFile.delete()) {
          throw new RuntimeException("unable to delete " + tmpCacheFile, e);
        }
      }
      throw e;
    } finally {
      // Close failures are ignored so they cannot replace the exception that ended the copy.
      if(out != null){
        try {
          out.close();
        } catch(IOException ignored){
        }
      }
      if(ins != null){
        try {
          ins.close();
        } catch(IOException ignored){
        }
      }
    }
  }

  private File fileForMessage(UserActiveMessage msg) throws IOException {
    File cacheDir = new File(Environment.getExternalStorageDirectory(), "dorrobex");
    // mkdirs returns false when the directory already exists, so only a false result that leaves
    // no directory is an error.
    if(!cacheDir.mkdirs()){
      if(!cacheDir.isDirectory()){
        throw new IOException("unable to make cache directory");
      }
    }
    // Message 12 is cached as dorrobex/msg-cache-12.msg under external storage.
    return new File(cacheDir, "msg-cache-" + msg.getMsgNum() + ".msg");
  }

  /**
   * Takes a UserActiveMessage, looks up the bid number and downloads it
   * from the server, returning a uri for the downloaded audio.
   * @param msg the message whose audio is wanted
   * @return uri of the cached audio file, or {@code null} if it could not be fetched
   */
  private Uri downloadAudioForMessage(UserActiveMessage msg) {
    try {
      File cacheFile = fileForMessage(msg);
      // A cached file is reused without any network request.
      if(!cacheFile.exists()){
        HttpUrl url = new HttpUrl.Builder()
            .host(serverPrefs.getHttpServer())
            .port(serverPrefs.getHttpPort())
            .scheme("https")
            .addPathSegment("audio")
            .addQueryParameter("bid", Integer.toString(msg.getMsgNum()))
            .build();
        Request request = new Request.Builder()
            .url(url)
            .build();
        // execute blocks the calling thread until the server answers.
        final Response response = app.ok().newCall(request).execute();
        // An error answer is not audio: nothing is cached and the beep plays instead.
        if (!response.isSuccessful()) {
          throw new IOException("audio request failed: " + response.code());
        }
        copy(response, cacheFile);
      }
      return Uri.fromFile(cacheFile);
    } catch (IOException e) {
      log.i("err getting sound", e);
      return null;
    }
  }

  private DateTime now(){
    // System.nanoTime counts from an arbitrary origin, so these values are only meaningful as
    // differences, which is all shouldPlayMessage uses.
    return new DateTime(TimeUnit.NANOSECONDS.toMillis(System.nanoTime()));
  }

  private void setMessagePlayed(UserActiveMessage msg){
    lastNotifiedByMsgNumber.put(msg.getMsgNum(), now());
  }

  /**
   * Answers the question of if {@code msg} should be played or not based on its msgNum and last time that the message
   * had played. Will return {@code true} if the message has never played before.
   */
  private boolean shouldPlayMessage(UserActiveMessage msg){
    DateTime now = now();
    DateTime lastMessagePlayed = lastNotifiedByMsgNumber.get(msg.getMsgNum());
    if(lastMessagePlayed != null){
      // minutesBetween counts whole minutes: played at 10:00, a call at 10:04:59 gives 4 and is
      // skipped, while one at 10:05 gives 5 and plays.
      Minutes deltaMinutes = Minutes.minutesBetween(lastMessagePlayed, now);
      if(deltaMinutes.isLessThan(MIN_DELTA_TIME)){
        return false;
      }
    }
    return true;
  }

  @Override
  public void notifyUser(@NonNull UserActiveMessage msg, int audioMode) {

    if(!shouldPlayMessage(msg)){
      log.d("NOT replaying message with # = " + msg.getMsgNum());
    } else {
      log.d("YES replaying message with # = " + msg.getMsgNum());
      // The time is recorded before the download, so a slow or failed fetch still counts as a play
      // and blocks repeats for five minutes.
      setMessagePlayed(msg);

      final NotificationManager notifier = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

      Uri soundFile = downloadAudioForMessage(msg);
      if (soundFile == null) {
        // Builds an android.resource URI pointing at the packaged beep so the notification still
        // makes a sound.
        String defaultSoundFileStr = "android.resource://" + app.getPackageName() + "/" + R.raw.debug_beep_beep;
        soundFile = Uri.parse(defaultSoundFileStr);
      }
      // audioMode is passed as the stream type the notification sound plays on.
      NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(app).setSmallIcon(android.R.drawable.ic_dialog_alert).setContentTitle(app.getString(R.string.note_message_title)).setContentText(app.getString(R.string.note_message_content)).setPriority(NotificationCompat.PRIORITY_MAX).setSound(soundFile, audioMode);
      // A fixed id of 0 makes each new notification replace the previous one instead of stacking.
      notifier.notify(0, notBuilder.build());
    }
  }
}
