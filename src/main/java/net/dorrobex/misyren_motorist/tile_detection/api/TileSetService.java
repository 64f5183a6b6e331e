/*
 * Retrofit REST interface for tile data. Both calls GET the same collection path: with the
 * tileset_locationid query parameter it yields a single TileSet, and without it the whole
 * TileSetCollection. The calls are synchronous and report failures by throwing RetrofitError.
 */
package net.dorrobex.misyren_motorist.tile_detection.api;

import net.dorrobex.misyren_motorist.tile_detection.models2.TileSet;
import net.dorrobex.misyren_motorist.tile_detection.models2.TileSetCollection;

import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface TileSetService {
	
	@GET("/tilesetcollection/{collection_id}/")
	TileSet tileSet( @Path("collection_id") int collectionId, @Query("tileset_locationid") int locationId ) 
			throws RetrofitError;
	
	@GET("/tilesetcollection/{id}/")
	TileSetCollection collectionById( @Path("id") int collectionId ) 
			throws RetrofitError;

}
