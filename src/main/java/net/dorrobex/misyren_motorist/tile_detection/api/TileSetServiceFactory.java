/*
 * Builds a TileSetService whose base URL uses HTTPS with the host and port from the server
 * connection preferences. It sends requests through the app's OkHttp client and decodes JSON with
 * the Gson that GsonTypeAdapterFactory configures. Each call to create builds a new RestAdapter
 * and service proxy.
 */
package net.dorrobex.misyren_motorist.tile_detection.api;

import android.content.Context;

import com.google.gson.Gson;

import java.net.MalformedURLException;
import java.net.URL;

import net.dorrobex.appslib.util.ServerConnectionPreferences;
import net.dorrobex.misyren_motorist.App;
import net.dorrobex.misyren_motorist.tile_detection.models2.GsonTypeAdapterFactory;
import net.dorrobex.misyren_motorist.util.MotoristServerConnectionPreferences;

import retrofit.Endpoint;
import retrofit.Endpoints;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class TileSetServiceFactory {
	
	public TileSetService create( Context context ) {
		final App app = App.get( context );
		final Gson gson = new GsonTypeAdapterFactory().newBuilder().create();
		final ServerConnectionPreferences serverConnectionPreferences = new MotoristServerConnectionPreferences( app );
		final URL endpointUrl;
		try {
			// The empty file part gives a base URL of only scheme, host and port, so the relative
			// paths in TileSetService are resolved against the server root. The URL constructor
			// throws MalformedURLException for an unknown protocol, and https is always known, so
			// that case is treated as impossible.
			endpointUrl = new URL( "https", serverConnectionPreferences.getHttpServer(), serverConnectionPreferences.getHttpPort(), "" );
		} catch ( MalformedURLException e ) {
			throw new AssertionError( e );
		}
		final Endpoint endpoint = Endpoints.newFixedEndpoint( endpointUrl.toString() );
		final RestAdapter adapter = new RestAdapter.Builder()
			.setEndpoint( endpoint )
			.setClient( new OkClient( app.ok() ) )
			.setConverter( new GsonConverter( gson ) )
			.build();
		return adapter.create( TileSetService.class );
	}

}
