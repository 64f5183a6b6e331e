/*
 * Turns location fixes into tile numbers. start() gets a location finder, registers this object
 * for its callbacks and opens the tile database. Each fix is broadcast with its lat/lng and then
 * looked up in the database for the configured collection on the database's worker thread. The
 * matches are resolved on the UI thread, preferring the previously reported tile, and the result
 * goes to Callbacks. Failures from the location finder or from the lookup both end in
 * Callbacks.onFailure. stop() only works after start(), since it uses the finder and database
 * fields that start() sets.
 */
package net.dorrobex.misyren_motorist.tile_detection;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import bolts.Continuation;
import bolts.Task;

import java.util.List;

import net.dorrobex.appslib.threading.AndroidExecutors;
import net.dorrobex.appslib.util.BRLog;
import net.dorrobex.appslib.util.location_finders.LocationFinder;
import net.dorrobex.javacommon.model.LatLng;
import net.dorrobex.misyren_motorist.tile_detection.database.Database;
import net.dorrobex.misyren_motorist.tile_detection.database.DatabaseFactory;
import net.dorrobex.misyren_motorist.tile_detection.models2.FindTileResult;
import net.dorrobex.misyren_motorist.tile_detection.models2.TileCell;

public class TileDetector implements LocationFinder.Callbacks {
	
	public static final String MOTORIST_BR = "net.dorrobex.net.dorrobex.misyren.motorist.tile_detection.TileDetector";
	
	private final BRLog log = new BRLog( "TileDetector" );
	
	/**
	 * One Intent is reused for every fix; putExtra overwrites "lat" and "lng" each time, so each
	 * broadcast carries only the latest position.
	 */
	Intent bi = new Intent( MOTORIST_BR );
		
	private Callbacks mCB;
	
	private final long tileSetCollectionId;
	
	private Database db;
	
	private LocationFinder locationFinder;	
	
	private final Context context;
	
	/**
	 * Holds the tile reported by the last lookup. It is null before any match and after a lookup
	 * that found no tile, and it steers the choice when several results match.
	 */
	private Integer lastKnownTile = null;
	
	public static interface Callbacks {
		public void onFailure();
		public void onNewTile( int tile );
	}
	
	public TileDetector( Context context, long tileSetCollectionId ) {
		this.tileSetCollectionId = tileSetCollectionId;
		this.context = context.getApplicationContext();
	}
	
	public long getTileSetCollectionId() {
		return tileSetCollectionId;
	}
	
	public void start() {
		locationFinder = LocationFinder.getBestLocationMethod( context );
		locationFinder.start();
		locationFinder.setCallbacks( this );
		db = DatabaseFactory.create( context );
		db.open();
	}
	
	public void stop() {
		locationFinder.stop();
		locationFinder.setCallbacks( null );
		db.close(); 
		db = null;
	}

	public void setCallback( Callbacks callback ) {
		mCB = callback;
	}

	/**
	 * A new no-op listener is returned when none is set, so callers never need a null check.
	 */
	protected Callbacks getCallbacks() {
		return mCB != null ? mCB : new Callbacks() {
			public void onFailure() {}
			public void onNewTile(int tile) {}
		};
	}
	
	/**
	 * Runs on the UI executor after the database lookup succeeds. It reads and writes
	 * lastKnownTile, so all calls stay on that one thread.
	 */
	private void processFindTileResult( final LatLng position, List<FindTileResult> result ) {
		log.v( "tiles found for location "  + position.getLat() + "," + position.getLng() + " = " + result.size() ); 
			
		// with several matches, prefer the previous tile, otherwise the first cell containing the position
		final FindTileResult in;
		// A single result is taken as it is, without the bounds test used for several results.
		if ( result.size() == 1 ) {
			in = result.get( 0 );
		} else if ( result.size() > 0 ) {
			FindTileResult temp = null;
			if ( lastKnownTile != null ) {
				for ( FindTileResult tileResult : result ) {
					if ( tileResult.tile().tileNumber() == lastKnownTile ) {
						temp = tileResult;
						log.v( "still in the previous tile" );
						break;
					}
				}
			}
			// Edges are inclusive. For example, with a cell whose north-east corner is (10.0,
			// 20.0) and whose south-west corner is (9.0, 19.0), the position (10.0, 19.5) matches.
			// If no result passes, in stays null.
			if ( temp == null ) {
				for ( FindTileResult tileResult : result ) {
					final TileCell c = tileResult.cell();
					if ( c.northEast().getLat() >= position.getLat() &&
						 c.northEast().getLng() >= position.getLng() &&
						 c.southWest().getLng() <= position.getLng() &&
						 c.southWest().getLat() <= position.getLat() ) { 
						 temp = tileResult;
						 break;
					}
				}
			}
			in = temp;
		} else {
			in = null;
		}
		// onNewTile fires on every fix that resolves to a tile, even when the tile number equals
		// the previous one.
		if ( in != null ) {
			getCallbacks().onNewTile( in.tile().tileNumber() );
			lastKnownTile = in.tile().tileNumber();
		} else {
			lastKnownTile = null;
		}
	}
	
	@Override
	public void onNewLocation( final Location location ) {
		log.d( "onNewLocation" );
		bi.putExtra("lat", location.getLatitude());
		bi.putExtra("lng", location.getLongitude());
		context.sendBroadcast(bi);
		final LatLng position = new LatLng( location.getLatitude(), location.getLongitude() );
		// The lookup runs on the database executor. onSuccess skips processing when the lookup
		// fails, while continueWith sees faults from both the lookup and processFindTileResult.
		db.findTileForPositionInCollection( position, tileSetCollectionId )
			.onSuccess( new Continuation<List<FindTileResult>, Void>() {
				public Void then(Task<List<FindTileResult>> task) throws Exception {
					final List<FindTileResult> result = task.getResult();
					processFindTileResult( position, result );
					return null;
				}
			}, AndroidExecutors.ui() )
			.continueWith( new Continuation<Void, Void>() {
				public Void then(Task<Void> task) throws Exception {
					if ( task.isFaulted() ) {
						final Exception e = task.getError();
						e.printStackTrace();
						onFailure();
						// Rethrowing keeps the chained task faulted after the failure has been
						// reported.
						throw e;
					}
					return null;
				}
			}, AndroidExecutors.ui() );
	}
	
	/**
	 * Called by LocationFinder, and also by the continuation above when a lookup fails.
	 */
	@Override
	public void onFailure() {
		getCallbacks().onFailure();
	}

}
