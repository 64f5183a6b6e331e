/*
 * Opens a TCP connection, over TLS by default, and streams binary messages built by
 * ResponderMessageFactory through a DataOutputStreamEncoder. sendSignOnMessage sends a sign-on
 * message first, then five status updates about five seconds apart, flushing the buffered stream
 * after each one so every message leaves immediately. demo follows the same sign-on-then-status
 * order, but writes through the unbuffered socket stream and puts plain-text markers around the
 * binary messages.
 */
package net.dorrobex.javacommon;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

import net.dorrobex.javacommon.encoding.DataEncoder;
import net.dorrobex.javacommon.encoding.DataOutputStreamEncoder;
import net.dorrobex.javacommon.messages.ResponderMessageFactory;
import net.dorrobex.javacommon.model.LatLng;

public class Example {

	private static SSLSocketFactory verifyingSSLSocketFactory() {
		// Checks the server certificate against the platform's trust store, which the
		// javax.net.ssl.trustStore setting can point at another file.
		return (SSLSocketFactory) SSLSocketFactory.getDefault();
	}

	/**
	 * Picks the TLS factory, which checks the server certificate, or the platform's plain TCP
	 * factory.
	 */
	private static SocketFactory socketFactory(boolean ssl) {
		if (ssl) {
			return verifyingSSLSocketFactory();
		} else {
			return SocketFactory.getDefault();
		}
	}

	public static void main(String argv[]) throws Throwable {
		sendSignOnMessage();
	}

	private static void sendSignOnMessage() throws Throwable {
		boolean ssl = true;
		// The example.host setting points the example at another server, such as this machine's.
		String host = System.getProperty("example.host", "203.0.113.10");
		int port = 9999;
		// Resources close in reverse order, so the buffered stream is flushed and closed before
		// the socket.
		try (Socket socket = socketFactory(ssl).createSocket(host, port);
				OutputStream out = new BufferedOutputStream(socket.getOutputStream());) {

			DataEncoder encoder = new DataOutputStreamEncoder(out);
			ResponderMessageFactory factory = new ResponderMessageFactory();
			factory.signOn().writeTo(encoder);
			// BufferedOutputStream keeps bytes until its buffer fills, so without this flush the
			// sign-on would not reach the server before the first status update.
			out.flush();
			for (int i = 0; i < 5; i++) {
				short btn = 1;
				// The position moves half a degree per pass, from (79.0, 49.0) at i=0 to (81.0,
				// 47.0) at i=4.
				LatLng latlng = new LatLng(79.0 + (0.5D * i), 49.0 - (0.5D * i));
				Date time = new Date();
				factory.status(btn, latlng, time).writeTo(encoder);
				out.flush();
				Thread.sleep(5002);
			}
		}
	}

	private static void demo() throws Throwable {
		System.out.println("Starting Demo");

		try (Socket socket = verifyingSSLSocketFactory().createSocket("203.0.113.10", 9999);
				OutputStream out = socket.getOutputStream();) {

			DataEncoder encoder = new DataOutputStreamEncoder(out);
			ResponderMessageFactory factory = new ResponderMessageFactory();
			// Text markers are written straight to the socket stream, not through the encoder, so
			// they appear as raw bytes between the binary messages.
			out.write("\n\n__Start__\n\n".getBytes());
			out.flush();

			System.out.println("Connected");
			factory.signOn().writeTo(encoder);
			out.flush();
			System.out.println("signed on");

			Thread.sleep(1000);
			for (int i = 0; i < 10; i++) {
				short activeButton = 5;
				Date now = new Date();
				// Latitude goes from 43.0 to 47.5 over the ten passes, while longitude stays
				// fixed.
				LatLng position = new LatLng(43.0 + (0.5D * i), -79.0);
				factory.status(activeButton, position, now).writeTo(encoder);
				out.write("\n\n".getBytes());
				out.flush();
				System.out.println("location updated");
				Thread.sleep(500);
			}
			out.write("\n\n___End___\n\n".getBytes());
			out.flush();
		}

		System.out.println("disconnected");
	}

}
