/*
 * Asynchronous access to tile storage. Every operation returns a bolts Task rather than blocking.
 * open() comes before the other calls and close() ends use of the instance. InTransactionTask lets
 * a caller group several synchronous operations into one transaction through runInTransaction.
 */
package net.dorrobex.misyren_motorist.tile_detection.database;

import android.database.sqlite.SQLiteException;

import bolts.Task;

import java.util.List;

import net.dorrobex.javacommon.model.LatLng;
import net.dorrobex.misyren_motorist.tile_detection.models2.FindTileResult;
import net.dorrobex.misyren_motorist.tile_detection.models2.Tile;
import net.dorrobex.misyren_motorist.tile_detection.models2.TileCell;
import net.dorrobex.misyren_motorist.tile_detection.models2.TileSet;
import net.dorrobex.misyren_motorist.tile_detection.models2.TileSetCollection;

public interface Database {
	
	/**
	 * Receives the synchronous database directly, so its body must call it in place rather than
	 * going through the asynchronous methods.
	 */
	static interface InTransactionTask<T> {
		T run( SynchronousDatabase db ) throws SQLiteException;
	}
	
	Task <Void> open();
	
	Task <Void> close();
	
	Task <Void> saveTileSetCollection( TileSetCollection tsc, boolean recursive );
	
	Task <Long> saveTileSet( TileSet ts );
	
	Task <Long> saveTile( Tile t );
	
	Task <Long> saveCell( TileCell c );
	
	Task <TileSet> getTileSetByNumber( int number );
	
	<T> Task <T> runInTransaction( InTransactionTask<T> task );
	
	/**
	 * The list may hold several results when cells or their hysteresis margins overlap.
	 * TileDetector picks one of them.
	 */
	Task <List<FindTileResult>> findTileForPositionInCollection( LatLng latLng, long tileSetCollectionId );

}
