/*
 * Answers a tile message by fetching the tile-set collection whose version number the message
 * names, replacing each of its tile sets with the full tile set fetched by that version and its
 * location id, saving the result to the local database and returning it. processMessage blocks on
 * each database step; processMessageAsync runs it on a background Task.
 */
package net.dorrobex.misyren_motorist.message_processing;

import android.content.Context;

import bolts.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.dorrobex.appslib.message_processing.MessageProcessor;
import net.dorrobex.javacommon.messages.UserTileMessage;
import net.dorrobex.misyren_motorist.tile_detection.api.TileSetService;
import net.dorrobex.misyren_motorist.tile_detection.api.TileSetServiceFactory;
import net.dorrobex.misyren_motorist.tile_detection.database.Database;
import net.dorrobex.misyren_motorist.tile_detection.database.DatabaseFactory;
import net.dorrobex.misyren_motorist.tile_detection.models2.TileSet;
import net.dorrobex.misyren_motorist.tile_detection.models2.TileSetCollection;

public class TileSetCollectionMessageProcessor implements MessageProcessor<UserTileMessage, TileSetCollection> {

  private final Context context;
  private final TileSetService tileSetService;

  public TileSetCollectionMessageProcessor(Context context){
    this.context = context.getApplicationContext();
    this.tileSetService = new TileSetServiceFactory().create(this.context);
  }

  @Override
  public TileSetCollection processMessage(UserTileMessage msg) {
    int versionNumber = msg.getTileSetCollectionVersionNumber();
    TileSetCollection all = this.tileSetService.collectionById(versionNumber);
    List<TileSet> components = new ArrayList<>(all.tileSets().size());
    // The collection's own tile sets serve only as lookup keys here; each is replaced by a full
    // fetch, keeping the original order.
    for(TileSet part : all.tileSets()){
      TileSet whole = tileSetService.tileSet(versionNumber, part.locationId());
      components.add(whole);
    }
    // The builder starts from the fetched collection, so only its tile-set list changes.
    all = TileSetCollection.builder(all).tileSetsList(components).build();

    Database db = null;
    try {
      db = DatabaseFactory.create(context);
      // Opening must finish before the save is started on the same database.
      db.open().waitForCompletion();
      Task<Void> task = db.saveTileSetCollection(all, true);
      task.waitForCompletion();
      // waitForCompletion does not rethrow the task's failure, so the error is read and rethrown
      // unchecked here.
      Exception err = task.getError();
      if(err != null){
        err.printStackTrace();
        throw new RuntimeException(err);
      }
    } catch (InterruptedException e) {
      // processMessage declares no checked exceptions, so an interrupted wait is wrapped
      // unchecked.
      throw new RuntimeException(e);
    } finally {
      // db stays null only when DatabaseFactory.create threw; otherwise it is closed even after a
      // failed open or save.
      if(db != null){
        db.close();
      }
    }

    return all;
  }

  @Override
  public Task<TileSetCollection> processMessageAsync(final UserTileMessage msg) {
    return Task.callInBackground(new Callable<TileSetCollection>() {
      @Override
      public TileSetCollection call() throws Exception {
        return processMessage(msg);
      }
    });
  }
}
