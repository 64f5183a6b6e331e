/*
 * Handles an active message pushed from the server: it counts the receipt, reads the device's last
 * known location and, when that location lies inside the message's teardrop-shaped zone, counts a
 * play and hands the message to a notifier with the current audio stream. The teardrop is a circle
 * of the given radius centred length meters from the message point along the bearing, joined back
 * to that point by a triangle. processMessageAsync runs the same path on a background Task, and
 * setAudioStream changes the stream used by later notifications.
 */
package net.dorrobex.misyren_motorist.message_processing;

import android.content.Context;
import android.location.Location;

import bolts.Task;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.Arrays;
import java.util.concurrent.Callable;

import net.dorrobex.appslib.message_processing.MessageProcessor;
import net.dorrobex.appslib.util.BRLog;
import net.dorrobex.appslib.util.location_finders.LocationFinder;
import net.dorrobex.javacommon.messages.UserActiveMessage;
import net.dorrobex.javacommon.model.TearDrop;
import net.dorrobex.misyren_motorist.logger.StatisticsLogger;
import net.dorrobex.misyren_motorist.message_processing.notifier.UserNotifier;
import net.dorrobex.misyren_motorist.message_processing.notifier.UserNotifierFactory;

class ActiveMessageProcessor implements MessageProcessor<UserActiveMessage, Void> {
  private final BRLog log = new BRLog("ActiveMessageProcessor");
  private       int                audioStream;
  private final Context            context;
  private final StatisticsLogger   statisticsLogger;
  private final UserNotifierFactory factory;
  private       UserNotifier        notifier; // created lazily


  public ActiveMessageProcessor(Context context, int audioStream) {
    this.audioStream = audioStream;
    this.context = context.getApplicationContext();
    this.statisticsLogger = new StatisticsLogger(this.context);
    this.factory = new UserNotifierFactory(this.context);
  }

  @Override public Void processMessage(UserActiveMessage msg) {
    // The receipt is counted before the location test, so received counts include messages that
    // never play.
    statisticsLogger.messageReceived(msg.getMsgNum());
    log.v("UserActiveMessage received from the server");
    LocationFinder lm = LocationFinder.getBestLocationMethod(context);
    final Location location = lm.getLastKnown();
    LatLng userLoc = new LatLng(location.getLatitude(), location.getLongitude());
    final TearDrop teardrop = msg.getTearDrop();
    final LatLng msgLoc = toGmsLatLng(msg.getLatLng());
    if (pointInTearDrop(msgLoc, teardrop, userLoc)) {
      onUserConfirmedInTearDrop(msg);
    }
    return null;
  }

  public void setAudioStream(int audioStream){
    this.audioStream = audioStream;
  }

  private void onUserConfirmedInTearDrop(UserActiveMessage msg) {
    statisticsLogger.messagePlayed(msg.getMsgNum());
    log.v("user found in teardrop", msg);
    // One notifier is kept for the life of this processor, so its per-message replay times carry
    // over between messages.
    if(notifier == null){
      notifier = factory.create();
    }
    notifier.notifyUser(msg, this.audioStream);
  }

  /**
   * A user closer than radius to the circle's centre is inside; one farther than length cannot be,
   * since the farthest point of the shape from the centre is the origin at exactly length; only
   * the band between needs the triangle test. With length 100 and radius 20, users 10 m, 150 m and
   * 60 m from the centre take the three branches in turn.
   */
  boolean pointInTearDrop(LatLng boundOrigin, TearDrop tearDrop, LatLng userLoc) {
    int length = tearDrop.getLengthMeters();
    int angle = tearDrop.getDegFromNorth();
    int radius = tearDrop.getRadiusMeters();

    LatLng boundTearDropCenter = SphericalUtil.computeOffset(boundOrigin, length, angle);
    boolean in;
    double dist = SphericalUtil.computeDistanceBetween(boundTearDropCenter, userLoc);
    if (dist < radius) {
      in = true;
    } else if (dist > length) {
      in = false;
    } else {
      final LatLng a = boundTearDropCenter;
      // The two perpendicular bearings put c and b on the circle's edge either side of the centre,
      // forming the triangle's base; with angle 30 the left bearing -60 is normalised to 300.
      final LatLng c = SphericalUtil.computeOffset(a, radius, absDegrees(angle - 90));
      final LatLng b = SphericalUtil.computeOffset(a, radius, absDegrees(angle + 90));
      in = inTriangle(userLoc, boundOrigin, c, b);
    }
    return in;
  }

  boolean inTriangle(LatLng p, LatLng a, LatLng b, LatLng c) {
    // p is inside when the three sub-triangles add up to the whole triangle's area
    double aArea = SphericalUtil.computeArea(Arrays.asList(a, b, c));
    double pArea = SphericalUtil.computeArea(Arrays.asList(a, p, b)) + SphericalUtil.computeArea(Arrays.asList(a, p, c)) + SphericalUtil.computeArea(Arrays.asList(c, p, b));
    // computeArea gives square meters, so a point outside makes the three parts exceed the whole
    // by far more than 0.01.
    return Math.abs(aArea - pArea) < .01;
  }

  /**
   * Shifts a bearing by whole turns into 0..360; 450 becomes 90, -90 becomes 270, and 360 is left
   * as is.
   */
  private int absDegrees(int degrees) {
    while (degrees > 360) {
      degrees -= 360;
    }
    while (degrees < 0) {
      degrees += 360;
    }
    return degrees;
  }

  /**
   * Any exception thrown by processMessage becomes the returned Task's error instead of reaching
   * the caller.
   */
  @Override public Task<Void> processMessageAsync(final UserActiveMessage msg) {
    return Task.callInBackground(new Callable<Void>() {
      @Override public Void call() throws Exception {
        return processMessage(msg);
      }
    });
  }


  /**
   * SphericalUtil works only on the Maps LatLng type, so the message's own coordinate type is
   * converted field by field.
   */
  public LatLng toGmsLatLng(net.dorrobex.javacommon.model.LatLng latLng) {
    return new LatLng(latLng.getLat(), latLng.getLng());
  }
}
