/*
 * Static factories that build the processors for active and tile messages. When the playback mode
 * changes, an existing ActiveMessageProcessor is kept and only its audio stream is swapped; any
 * other processor, including null, is replaced by a new one.
 */
package net.dorrobex.misyren_motorist.message_processing;

import android.content.Context;

import net.dorrobex.appslib.message_processing.MessageProcessor;
import net.dorrobex.javacommon.messages.UserActiveMessage;
import net.dorrobex.javacommon.messages.UserTileMessage;
import net.dorrobex.misyren_motorist.bluetooth.DeviceSettings;
import net.dorrobex.misyren_motorist.tile_detection.models2.TileSetCollection;

public class UserMessageProcessors {

  public static MessageProcessor<UserActiveMessage, Void> activeMessageMessageProcessorChangeMode(
      Context context,
      MessageProcessor<UserActiveMessage, ?> old,
      DeviceSettings.PlayBackMode playMode){
    MessageProcessor<UserActiveMessage, Void> next;
    // Reusing the old instance keeps its notifier, so messages played in the last five minutes are
    // still held back after a mode change.
    if(old instanceof ActiveMessageProcessor){
      next = (ActiveMessageProcessor)old;
      ((ActiveMessageProcessor) next).setAudioStream(playMode.STREAM_MODE);
    } else {
      next = activeMessageMessageProcessor(context, playMode);
    }
    return next;
  }

  public static MessageProcessor<UserActiveMessage, Void> activeMessageMessageProcessor(
      Context context,
      DeviceSettings.PlayBackMode playBackMode){
    return new ActiveMessageProcessor(context, playBackMode.STREAM_MODE);
  }

  public static MessageProcessor<UserTileMessage, TileSetCollection> tileMessageProcessor(
      Context context){
    return new TileSetCollectionMessageProcessor(context);
  }

}
