/*
 * Adapts a SynchronousDatabase to the asynchronous Database interface. Each call is wrapped in a
 * Callable and submitted with Task.call to one single-thread executor, so database work runs off
 * the caller's thread and in submission order. An exception thrown by the synchronous call faults
 * the returned task. close() queues the close and then shuts the executor down, so an instance is
 * single-use: after close it accepts no new work and cannot be reopened.
 */
package net.dorrobex.misyren_motorist.tile_detection.database;

import android.content.Context;

import bolts.Task;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.dorrobex.appslib.util.BRLog;
import net.dorrobex.javacommon.model.LatLng;
import net.dorrobex.misyren_motorist.tile_detection.models2.FindTileResult;
import net.dorrobex.misyren_motorist.tile_detection.models2.Tile;
import net.dorrobex.misyren_motorist.tile_detection.models2.TileCell;
import net.dorrobex.misyren_motorist.tile_detection.models2.TileSet;
import net.dorrobex.misyren_motorist.tile_detection.models2.TileSetCollection;

class DatabaseImpl implements Database {
	
	private final BRLog log = new BRLog( "DatabaseImpl" );

	/**
	 * One thread means an open() submitted before later calls has finished before any of them
	 * runs.
	 */
	private final ExecutorService service = Executors.newSingleThreadExecutor();
		
	private final Context context;
	
	private SynchronousDatabase syncDb;
	
	public DatabaseImpl( Context context ) {
		this.context = context.getApplicationContext();
		syncDb = new SyncDbImpl( this.context );
	}
	
	/**
	 * Swaps the synchronous backend and returns the previous one so a test can restore it. Calls
	 * already queued use whichever backend is set when they run.
	 */
	SynchronousDatabase setImplForTesting( SynchronousDatabase syncDb ) {
		final SynchronousDatabase prev = this.syncDb;
		this.syncDb = syncDb;
		return prev;
	}

	@Override
	public Task<Void> open() {
		return Task.call( new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				syncDb.open();
				return null;
			}
		}, service );
	}

	@Override
	public Task<Void> close() {
		final Task<Void> task = Task.call( new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				syncDb.close();
				return null;
			}
		}, service );
		// shutdown() still runs tasks already queued, including the close just submitted, but
		// rejects anything submitted afterwards.
		service.shutdown();
		return task;
	}

	@Override
	public Task<Void> saveTileSetCollection( final TileSetCollection collection, final boolean saveChildren ) {
		return Task.call( new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				syncDb.saveTileSetCollection( collection, saveChildren );
				return null;
			}
		}, service );
	}

	@Override
	public Task<Long> saveTileSet( final TileSet ts ) {
		return Task.call( new Callable<Long>() {
			@Override
			public Long call() throws Exception {
				return syncDb.saveTileSet( ts );
			}
		}, service );
	}

	@Override
	public Task<Long> saveTile( final Tile tile) {
		return Task.call( new Callable<Long>() {
			@Override
			public Long call() throws Exception {
				return syncDb.saveTile( tile );
			}
		}, service );
	}

	@Override
	public Task<Long> saveCell( final TileCell c ) {
		return Task.call( new Callable<Long>() {
			@Override
			public Long call() throws Exception {
				return syncDb.saveCell( c );
			}
		}, service );
	}

	@Override
	public Task<TileSet> getTileSetByNumber( final int number ) {
		return Task.call( new Callable<TileSet>() {
			@Override
			public TileSet call() throws Exception {
				return syncDb.getTileSetByNumber( number );
			}
		}, service );
	}

	/**
	 * The whole transaction is one queued task, so no other call on this instance can run in the
	 * middle of it.
	 */
	@Override
	public <T> Task<T> runInTransaction( final InTransactionTask<T> task ) {
		return Task.call( new Callable<T>() {
			@Override
			public T call() throws Exception {
				return syncDb.runInTransaction( task );
			}
		}, service );
	}

	@Override
	public Task<List<FindTileResult>> findTileForPositionInCollection( final LatLng latLng, final long tileSetCollectionId ) {
		return Task.call( new Callable<List<FindTileResult>>() {

			@Override
			public List<FindTileResult> call() throws Exception {
				return syncDb.findTileForPositionInCollection( latLng, tileSetCollectionId );
			}
		}, service );
	}
	
}
